/*
 * Holds one stream's settings as plain mutable fields with no validation; defaults are an empty
 * URL, a null key, auto-reconnect on, "720p" resolution and 2 retries.
 */
package com.cytaren.abilitybroadcastsdk.api.config;

public class StreamConfig {
    private String streamUrl = "";
    private String streamKey = null;
    /**
     * No setter exists for this field or errorMessage, so isAutoReconnect always returns true and
     * getErrorMessage always returns null.
     */
    private boolean autoReconnect =true;
    private String resolution = "720p";
    private String errorMessage = null;
    private int retryCount = 2;


    public String getStreamUrl() {
        return streamUrl;
    }
    public void setStreamUrl(String url){
        streamUrl =url;
    }

    public String getStreamKey() {
        return streamKey;
    }
    public void setStreamKey(String key){
        this.streamKey = key;
    }

    public boolean isAutoReconnect(){
        return  autoReconnect;
    }
    public String getResolution() {
        return resolution;
    }
    public void setResolution(String resolution){
        this.resolution =resolution;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public int getRetryCount() {
        return retryCount;
    }
    /**
     * Any int is stored as given, including zero or negatives.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
