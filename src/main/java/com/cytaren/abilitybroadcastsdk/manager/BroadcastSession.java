/*
 * Holds the shared session state for BroadcastManager: the context, the Google helper, the
 * Facebook CallbackManager and some status values. It has plain getters and setters with no checks
 * and no synchronization.
 */
package com.cytaren.abilitybroadcastsdk.manager;

import android.content.Context;

import com.cytaren.abilitybroadcastsdk.ThirdParty.google.GoogleAccountHelper;
import com.facebook.CallbackManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

public class BroadcastSession {

    /**
     * Set once from the BroadcastManager constructor; its package name names every
     * SharedPreferences file the manager reads and writes.
     */
    private Context context = null;
    private String accountName = null;
    private String facebookName = null;
    private String facebookEmail = null;
    GoogleAccountCredential credential = null;
    /**
     * Stays null until initFacebook runs.
     */
    private CallbackManager callbackManager = null;
    /**
     * Stays null until startSdk runs, and is replaced each time startSdk is called.
     */
    private GoogleAccountHelper googleAccount = null;
    private int lastRequestCode = -1;
    private int lastResultCode = -1;
    private boolean loggedIn = false;
    private boolean facebookInitialized = false;
    private boolean youtubeReady = false;

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public GoogleAccountHelper getGoogleAccount() {
        return googleAccount;
    }

    public void setGoogleAccount(GoogleAccountHelper googleAccount) {
        this.googleAccount = googleAccount;
    }
}
