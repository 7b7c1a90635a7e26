/*
 * Declares an empty base class with no fields or methods.
 */
package com.cytaren.abilitysnsmanager.share.base;

public class ShareBase {

}
