/*
 * Holds one stream's settings as plain fields set through setters: video size, frame rate and
 * bitrate, a codec header with its length, audio sample rate, channels and bitrate, and an output
 * path. FfmpegStreamer.configure reads them once, so changing this object afterwards has no effect
 * until configure is called again.
 */
package com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg;

public class FfmpegConfig {
    private int width;
    private int height;
    private int frameRate;
    private int videoBitrate;
    private int keyFrameInterval;
    /**
     * The setter keeps the caller's array by reference, but FfmpegStreamer copies it during
     * configure, so edits to the array after that call don't reach the stream.
     */
    private byte[] header;
    /**
     * Kept apart from header.length; FfmpegStreamer passes it to the native init together with the
     * header bytes.
     */
    private int headerLength;
    private int audioSampleRate;
    private int audioChannels;
    private int audioBitrate;
    /**
     * Handed to the native init as the place the live output is written to.
     */
    private String outputPath;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
