package com.cytaren.abilitybroadcastsdk.api.callback.listener;

/**
 * 메서드가 없는 marker 인터페이스입니다.
 */
public interface EventMarker {
}
