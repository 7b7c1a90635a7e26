package com.google.android.gms.auth;

import android.content.Intent;

/** Stand-in for play-services-auth's "Play services missing" failure (see GoogleAuthUtil). */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int code;

    public GooglePlayServicesAvailabilityException(int code, String message, Intent intent) {
        super(message, intent);
        this.code = code;
    }

    public int getConnectionStatusCode() {
        return code;
    }
}
