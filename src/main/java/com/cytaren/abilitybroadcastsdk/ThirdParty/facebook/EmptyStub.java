/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.cytaren.abilitybroadcastsdk.ThirdParty.facebook;

public class EmptyStub {
}
