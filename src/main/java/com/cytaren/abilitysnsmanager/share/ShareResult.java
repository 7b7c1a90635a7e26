package com.cytaren.abilitysnsmanager.share;

/**
 * Simple holder class for share result data.
 */
public class ShareResult {
    /**
     * Defaults to 0, the same value onReceive uses when the extra is missing.
     */
    public int resultCode;
}
