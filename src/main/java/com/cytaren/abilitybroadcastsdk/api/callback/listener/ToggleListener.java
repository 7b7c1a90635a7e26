/*
 * Each outcome comes in two forms, with or without an extra int, so implementers must handle all
 * four methods.
 */
package com.cytaren.abilitybroadcastsdk.api.callback.listener;

/**
 * 활성화/비활성화 결과를 받는 listener
 */
public interface ToggleListener {

    void onEnabled(boolean reserved);

    void onEnabledWithCode(boolean reserved, int info);

    void onDisabled(boolean reserved);

    void onDisabledWithCode(boolean reserved, int info);
}
