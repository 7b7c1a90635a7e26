package com.tencent.tauth;

/** Stand-in for the QQ Open SDK's share listener (see Tencent). */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
