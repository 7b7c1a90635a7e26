package com.tencent.tauth;

/** Stand-in for the QQ Open SDK's error report (see Tencent). */
public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
