package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for Google Play services' sign-in (play-services-auth, not served and not rebuilt),
 * as GoogleAccountCredential calls it: an account on the device of type com.google counts as
 * signed in and gets a token for the scope asked; any other name is refused.
 */
public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "stand-in-token:" + accountName + ":" + scope;
            }
        }
        throw new GoogleAuthException("not signed in: " + accountName);
    }

    public static void clearToken(Context context, String token) {
    }
}
