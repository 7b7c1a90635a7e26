package com.cytaren.abilitybroadcastsdk.ThirdParty.google;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.cytaren.abilitybroadcastsdk.api.callback.listener.FileReadyListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTubeScopes;

import java.util.Collections;

/**
 * The Google account the YouTube calls are made for: the account chooser (request code 202), the
 * chosen account's OAuth2 credential, and sign-out. Results reach the listener: onFileReady(0,
 * name, email, avatar) after a choice, onCode(0) after sign-out.
 */
public class GoogleAccountHelper {
    private final GoogleAccountCredential credential;
    private FileReadyListener listener;

    public GoogleAccountHelper(Context context) {
        credential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(),
                Collections.singleton(YouTubeScopes.YOUTUBE));
    }

    public void setListener(FileReadyListener listener) {
        this.listener = listener;
    }

    public void attachFragment(Fragment fragment) {
        fragment.startActivityForResult(credential.newChooseAccountIntent(), 202);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (requestCode != 202 || name == null) {
            return;
        }
        setAccountName(name);
        listener.onFileReady(0, name, name, null);
    }

    public void signOut(Activity activity) {
        credential.setSelectedAccountName(null);
        listener.onCode(0);
    }

    public void setAccountName(String name) {
        credential.setSelectedAccountName(name);
    }

    public GoogleAccountCredential getCredential() {
        return credential;
    }

    /** The chosen account's name, as the user name shown. */
    public String chooseAccount(Activity activity) {
        return credential.getSelectedAccountName();
    }

    /** The chosen account's e-mail address (a Google account is named by it). */
    public String requestToken(Activity activity) {
        return credential.getSelectedAccountName();
    }

    /** Accounts carry no picture here. */
    public Uri getAvatarUri(Activity activity) {
        return null;
    }
}
