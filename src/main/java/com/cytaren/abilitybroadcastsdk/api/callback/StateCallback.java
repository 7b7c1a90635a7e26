/*
 * Implements the YouTube listener with empty bodies for the result, event-created and mute
 * notifications, so a subclass overrides only what it uses.
 */
package com.cytaren.abilitybroadcastsdk.api.callback;

import com.cytaren.abilitybroadcastsdk.ThirdParty.youtube.YouTubeManager;

public class StateCallback extends CallbackBase implements YouTubeManager.YouTubeListener {
    @Override
    public void onResult(int status, int info) {

    }

    @Override
    public void onEventCreated(String keyMessage, String message) {

    }

    @Override
    public void onMute(boolean enabled) {

    }
}
