package com.cytaren.abilitybroadcastsdk.api.callback;

/**
 * 콜백 구현 클래스들의 베이스 클래스입니다.
 */
public abstract class CallbackBase {
}
