package com.cytaren.abilitybroadcastsdk.api.callback;

import com.cytaren.abilitybroadcastsdk.ThirdParty.youtube.YouTubeManager;

/**
 * All YouTubeListener methods are no-ops; subclasses override only the callbacks they use.
 */
public class StateCallback extends CallbackBase implements YouTubeManager.YouTubeListener {
    @Override
    public void onProgress(int status, int info) {

    }

    @Override
    public void onMessage(String keyMessage, String message) {

    }

    @Override
    public void onEnabled(boolean enabled) {

    }
}
