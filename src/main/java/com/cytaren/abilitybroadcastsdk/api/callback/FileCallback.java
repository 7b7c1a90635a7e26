/*
 * Gives empty bodies for both file-ready listener methods, so a subclass overrides only the ones
 * it needs and ignores the rest.
 */
package com.cytaren.abilitybroadcastsdk.api.callback;

import android.net.Uri;

import com.cytaren.abilitybroadcastsdk.api.callback.listener.FileReadyListener;

public class FileCallback extends CallbackBase implements FileReadyListener {
    @Override
    public void onCode(int info) {

    }

    @Override
    public void onFileReady(int status, String message, String detail, Uri info) {

    }
}
