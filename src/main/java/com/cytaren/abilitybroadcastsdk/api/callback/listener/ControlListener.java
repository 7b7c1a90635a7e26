/*
 * Collects lifecycle, message, status and numeric-report callbacks into one interface; none has a
 * default body, so an implementer must supply all nine methods.
 */
package com.cytaren.abilitybroadcastsdk.api.callback.listener;

/**
 * 미디어 송출 관련 이벤트를 받는 interface 입니다.
 */
public interface ControlListener {

    void onStart();

    void onStop();

    void onMessage(String keyMessage, String value);

    void onMute(boolean enabled);

    void onBitrate(int bitrate);

    void onProgress(int progress);

    void onError(int status);

    void onState(int status);

    void onCode(int info);
}
