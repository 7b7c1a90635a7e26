/*
 * Implements the live-callback interface with empty bodies for status, user info, permalink,
 * create-failure and live-created events, so a caller can subclass it and override only the events
 * it handles; every argument is ignored here.
 */
package com.cytaren.abilitybroadcastsdk.api.callback;

import com.cytaren.abilitybroadcastsdk.ThirdParty.facebook.FacebookLiveManager;

public class MessageCallback extends CallbackBase implements FacebookLiveManager.LiveCallback {

    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onUserInfo(int info, String accessToken, String userName) {

    }

    @Override
    public void onPermalink(String info) {

    }

    @Override
    public void onCreateFailed(int status) {

    }

    @Override
    public void onLiveCreated(int status, String name, String msg) {

    }
}
