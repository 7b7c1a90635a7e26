package com.google.android.gms.auth;

import android.content.Intent;

/** Stand-in for play-services-auth's failure a user can resolve (see GoogleAuthUtil). */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
