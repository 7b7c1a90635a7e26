package com.cytaren.abilitybroadcastsdk.api.callback.listener;

import android.net.Uri;

/**
 * Listener for the results regarding a Uri and its status.
 */
public interface FileReadyListener {
    void onFileReady(int resultCode, String path, String type, Uri uri);
    /**
     * Carries only a code, without the path, type or Uri of onFileReady.
     */
    void onCode(int errorCode);
}
