/*
 * Accepts streamer result and progress reports and discards both, so subclasses override onResult
 * only when needed.
 */
package com.cytaren.abilitybroadcastsdk.api.callback;

import com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg.FfmpegStreamer;

public class ProgressCallback extends CallbackBase implements FfmpegStreamer.ResultListener {
    @Override
    public void onResult(int result, int progress) {
    }
}
