/*
 * Exposes static native methods of the ffmpegLive library, loaded once when the class initializes,
 * for setting up a stream from video, audio and target URI settings, passing audio and video
 * frames, shutting down and reading a version string.
 */
package com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg.FFmpegJniInterface;

public class FfmpegLive {
	
	static 
    {
        System.loadLibrary("ffmpegLive");
    }
	
	public static native boolean init(int width, int height, int videoBitrate,String uri,byte[] spspps,int spspps_len,int samplerate,int channels,int audioBitrate);
    
    public static native int encodeAudioFrame(byte[] audio, int audio_length,int sendaudioheader);
    
    public static native int encodeVideoFrame(byte[] video, int video_length, int pts, boolean isKeyframe);
    
    public static native void shutdown();
    
    public static native String getVersion();
}
