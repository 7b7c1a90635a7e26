/*
 * Declares an empty result base class with no fields or methods.
 */
package com.cytaren.abilitysnsmanager.share.result;

public class ShareResultBase {

}
