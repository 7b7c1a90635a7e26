/*
 * Runs an ffmpeg command built from the source and destination paths and forwards each output line
 * and the finish event to the caller's BroadcastCallback. The executor from the latest
 * startBroadcast is kept in a field so stop() can end it; calling startBroadcast again replaces
 * that reference without stopping the earlier executor.
 */
package com.cytaren.abilitybroadcastsdk.util;

import android.content.Context;
import android.util.Log;

import com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg.FfmpegExecutor;

import java.util.ArrayList;

public class VideoOperation {
    private FfmpegExecutor ffmpeg = null;

    public interface BroadcastCallback {
        void onLog(String outputLine);
        void onFinished();
    }

    private void log(String message, int level) {
        // Levels 0 to 5 are written at error priority and higher ones are dropped; both calls here
        // pass 3.
        if (level <= 5) Log.e("VideoOperation", message);
    }

    public void stop() {
        // Does nothing until startBroadcast has created an executor.
        if (ffmpeg != null) ffmpeg.stop();
    }

    /**
     * Streams the source to the destination as FLV without re-encoding and returns the value of
     * start.
     */
    public int startBroadcast(Context context, String srcFilePath, String dstFilePath, BroadcastCallback callback) {

        FfmpegExecutor.OutputListener outputListener = new FfmpegExecutor.OutputListener() {
            @Override
            public void onOutputLine(String outputLine) {
                log("broadcastFile: " + outputLine, 3);
                // callback is not checked for null; a null callback throws only when the first
                // output line or the finish event arrives.
                callback.onLog(outputLine);
            }
            @Override
            public void onFinished() {
                log("broadcastFile End", 3);
                callback.onFinished();
            }
        };

        ArrayList<String> cmdList = new ArrayList<>();
        // 아래 옵션은 입력 파일을 실제 재생 시간에 맞게 재생하도록 하는 옵션이다
        cmdList.add("-re");
        cmdList.add("-i");
        cmdList.add(srcFilePath);
        // "-c copy" passes every stream through unchanged, so the source codecs must be ones the
        // FLV muxer accepts.
        cmdList.add("-c");
        cmdList.add("copy");
        cmdList.add("-f");
        cmdList.add("flv");
        cmdList.add(dstFilePath);

        ffmpeg = new FfmpegExecutor(context, outputListener);
        return ffmpeg.start(cmdList);
    }
}
