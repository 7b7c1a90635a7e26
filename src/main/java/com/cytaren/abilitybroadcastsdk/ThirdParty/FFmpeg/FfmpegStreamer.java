/*
 * Singleton that runs all streaming work in order on one HandlerThread, with the message code
 * choosing the task. Codes 0 and 1 start and stop a file-to-URL broadcast through VideoOperation.
 * 8192 opens the native live session from the stored settings. 8194 and 8193 feed audio and video
 * frames, and 8195 tears the session down. configure must run before any send call, because it
 * creates the handler. After every message the listener is called with the code and a result,
 * where 0 is success and negative is failure.
 */
package com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg.FFmpegJniInterface.FfmpegLive;
import com.cytaren.abilitybroadcastsdk.util.MessageWrapper;
import com.cytaren.abilitybroadcastsdk.util.NalParser;
import com.cytaren.abilitybroadcastsdk.util.PacketBuffer;
import com.cytaren.abilitybroadcastsdk.util.VideoOperation;

public class FfmpegStreamer {

    public interface ResultListener {
        void onResult(int taskId, int report);
    }

    /**
     * Created lazily in the synchronized getInstance, so there is one instance per process.
     */
    private static FfmpegStreamer instance;
    private HandlerThread handlerThread;
    /**
     * Null until configure runs; sendCommand or sendMessage before that throws a
     * NullPointerException.
     */
    private Handler handler;

    /**
     * Gates the silent-audio padding done after each video frame in the 8193 case.
     */
    private boolean audioEnabled = false;

    private int width;
    private int height;
    private int frameRate;
    private int videoBitrate;
    private byte[] header;
    private int headerLength;
    private int audioSampleRate;
    private int audioChannels;
    private int audioBitrate;

    public ResultListener listener = null;

    private String outputPath = null;
    private boolean initialized = false;
    private VideoOperation runner = null;
    /**
     * Reset for each new broadcast and set on the first ffmpeg progress line, so 4096 is reported
     * at most once per broadcast.
     */
    private boolean streamingStarted = false;

    /**
     * Frame counters and the audio time base are all zeroed by each 8192 init; the padding loop
     * uses them to place audio timestamps.
     */
    private int audioFrameCount = 0;
    private int videoFrameCount = 0;
    private int audioBaseTs = 0;

    private NalParser nalChecker = null;

    /**
     * Fixed AAC payload sent as the first padding frame and then every 256th one; audioFillerFrame
     * is sent for all the others.
     */
    private byte[] audioPaddingFrame =
            new byte[]{(byte) 0xDE, (byte) 0x02, (byte) 0x00, (byte) 0x4C, (byte) 0x61, (byte) 0x76, (byte) 0x63,
                    (byte) 0x35, (byte) 0x36, (byte) 0x2E, (byte) 0x36, (byte) 0x30, (byte) 0x2E, (byte) 0x31,
                    (byte) 0x30, (byte) 0x30, (byte) 0x00, (byte) 0x02, (byte) 0x30, (byte) 0x40, (byte) 0x0E};

    private byte[] audioFillerFrame =
            new byte[]{(byte) 0x01, (byte) 0x18, (byte) 0x20, (byte) 0x07};


    private void log(String message, int level) {
        if( level <= Log.WARN) {
            Log.e("FFmpegStreamer", message);
        }
    }

    private FfmpegStreamer() {

    }

    public static synchronized FfmpegStreamer getInstance() {
        if (instance == null) {
            instance = new FfmpegStreamer();
        }
        return instance;
    }

    /**
     * Sends a bare code with no payload, which suits 1, 8192 and 8195; codes 0, 8193 and 8194 need
     * the data that their cases read from the message.
     */
    public void sendCommand(int taskId) {
        Message message = new Message();
        message.what = taskId;
        sendMessage(message);
    }

    public void sendMessage(Message msg) {
        // A destroy request first drops every queued message, so teardown doesn't wait behind a
        // backlog of frames.
        if(msg.what == 8195) {
            handler.removeCallbacksAndMessages(null);
        }
        handler.sendMessage(msg);
    }

    /**
     * videoBitrate is set here because storeParams has no parameter for it; every other value goes
     * through storeParams.
     */
    public void configure(FfmpegConfig config) {
        videoBitrate = config.getVideoBitrate();
        storeParams(config.getWidth(), config.getHeight(), config.getFrameRate(),
                config.getHeader(), config.getHeaderLength(), config.getAudioSampleRate(),
                config.getAudioChannels(), config.getAudioBitrate(), config.getOutputPath());
    }

    private void storeParams(int width, int height, int frameRate,
                       byte[] header, int headerLength, int audioSampleRate,
                       int audioChannels, int audioBitrate, String outputPath) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        if (header != null) {
            // The header is copied so the caller can reuse or change its array without affecting
            // the stored session settings.
            this.header = new byte[header.length];
            System.arraycopy(header, 0, this.header, 0, header.length);
        } else {
            this.header = null;
        }
        this.headerLength = headerLength;
        this.audioSampleRate = audioSampleRate;
        this.audioChannels = audioChannels;
        this.audioBitrate = audioBitrate;
        this.outputPath = outputPath;
        // Runs on every configure, so each call quits the old handler thread and routes later
        // messages to a new one.
        createHandler();
    }

    private void createHandler(){
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        handlerThread = new HandlerThread("ffmpegStreamer");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message messageEx) {
                super.handleMessage(messageEx);
                // Frame messages are left out of this log so per-frame traffic doesn't flood it.
                if(messageEx.what != 8194
                        && messageEx.what != 8193) {
                    log("ffmpegStreamerThread: 0x" +
                            Integer.toHexString(messageEx.what), 1);
                }
                // Starts at -1, so a case that fails, is skipped or has an unknown code reports
                // -1.
                int ret = -1;
                switch (messageEx.what) {
                    case 0:
                        // Reads the Context from the wrapped message object and the file path and
                        // stream URL by key.
                        MessageWrapper msgStart = new MessageWrapper(messageEx);
                        // Only one broadcast can run at a time; a second start while one is active
                        // is logged and reports -1.
                        if (runner == null) {
                            streamingStarted = false;
                            VideoOperation.BroadcastCallback cb =
                                    new VideoOperation.BroadcastCallback() {
                                        @Override
                                        public void onFinished() {
                                            notifyResult(4097, 0);
                                        }

                                        @Override
                                        public void onLog(String line) {
                                            if (! streamingStarted) {
                                                // 4096 is reported when the first ffmpeg progress
                                                // line containing "frame=" arrives, and 4097 when
                                                // the broadcast ends.
                                                if (line.contains("frame=")) {
                                                    streamingStarted = true;
                                                    notifyResult(4096, 0);
                                                }
                                            }
                                        }
                                    };
                            runner = new VideoOperation();
                            ret = runner.startBroadcast((Context) msgStart.getObject(),
                                    msgStart.getString("FilePath"),
                                    msgStart.getString("LiveStreamingURL"), cb);

                        } else {
                            log("Previous command not ending!!", 0);
                        }
                        break;
                    case 1:
                        // Stopping with no broadcast running reports -1; otherwise the runner is
                        // cleared, so a new start is allowed.
                        if (runner != null) {
                            runner.stop();
                            runner = null;
                            ret = 0;
                        }
                        break;
                    case 8192:
                        // Counters are reset before the native init, so timestamps for padding
                        // begin from zero in each new session.
                        audioFrameCount = 0;
                        videoFrameCount = 0;
                        audioBaseTs = 0;
                        log("[TEST] init:" + width + " "  + height + " "  + frameRate +
                                " "  + header + " "  + headerLength +
                                " "  + audioSampleRate + " "  + audioChannels + " "  + audioBitrate, 0);
                        if(initNative(width, height, videoBitrate,
                                header, headerLength, audioSampleRate, audioChannels, audioBitrate)) ret = 0;
                        break;
                    case 8194:
                        // Frames that arrive before a successful 8192 init, or after a destroy,
                        // are ignored and report -1.
                        if (initialized) {
                            MessageWrapper msgBuf = new MessageWrapper(messageEx);
                            if(msgBuf.getHolder("streamAudioData") != null) {
                                PacketBuffer pAACBufferObj = (PacketBuffer) msgBuf.getHolder("streamAudioData").getValue();
                                // Must run before size and data are read, because it replaces the
                                // buffer's array and size.
                                stripAdtsHeader(pAACBufferObj);
                                int aacSize = pAACBufferObj.size;
                                byte[] pAACBuffer = pAACBufferObj.getData();
                                int aacPts = msgBuf.getInt("streamAudioPts");
                                audioFrameCount++;

                                if (pAACBuffer == null) {
                                    log("[FFMPEG] pAACBuffer == null", 0);
                                }else {
                                    int res = FfmpegLive.encodeAudioFrame(pAACBuffer, aacSize, aacPts);
                                    log("[TEST] encodeAudioFrame:" + audioFrameCount + " " + res +" " + aacPts, Log.INFO);
                                    // Negative native results are passed through, and any other
                                    // result becomes 0.
                                    ret = res < 0 ? res : 0;
                                }
                            } else {
                                log("messageEx.getCustomData(STREAM_AAC_DATA_KEY) == null", Log.DEBUG);
                            }
                        }
                        break;
                    case 8193:
                        if (initialized) {
                            MessageWrapper msgBuf = new MessageWrapper(messageEx);
                            if(msgBuf.getHolder("streamVideoData") != null) {
                                PacketBuffer pH264BufferObj = (PacketBuffer) msgBuf.getHolder("streamVideoData").getValue();
                                int h264Size = pH264BufferObj.size;
                                byte[] pH264Buffer = pH264BufferObj.getData();
                                int h264Pts = msgBuf.getInt("streamVideoPts");
                                videoFrameCount++;
                                if (pH264Buffer == null) {
                                    log("[FFMPEG] pH264Buffer == null", 0);
                                }else {
                                    boolean isKeyFrame = checkVideoFrame(pH264Buffer);
                                    // Both branches pass the full buffer and size; only the
                                    // key-frame flag differs.
                                    if(isKeyFrame) {
                                        byte[] frameWithoutHeader = new byte[h264Size - headerLength];
                                        System.arraycopy(pH264Buffer, headerLength, frameWithoutHeader, 0, h264Size - headerLength);
                                        ret = FfmpegLive.encodeVideoFrame(pH264Buffer, h264Size, h264Pts, isKeyFrame);
                                    } else {
                                        ret = FfmpegLive.encodeVideoFrame(pH264Buffer, h264Size, h264Pts, isKeyFrame);
                                    }
                                    log("[TEST] encodeVideoFrame:" + videoFrameCount + " " + ret + " " + h264Pts + " " + h264Size, Log.INFO);

                                    //Padding Audio
                                    if(audioEnabled){
                                        // Adds padding audio frames until the audio time catches
                                        // up with the video time. For example, with audioBaseTs 0,
                                        // h264Pts 100 and a count of 3: 3*1024/48 is 64, which is
                                        // under 100, so pts 64 is sent. Then 4*1024/48 is 85, so
                                        // pts 85 is sent. Then 5*1024/48 is 106, and the loop
                                        // stops.
                                        int currTs = h264Pts - audioBaseTs;
                                        while(audioFrameCount * 1024 / 48 < currTs) {
                                            int audioPts = audioFrameCount * 1024 / 48 + audioBaseTs;
                                            audioFrameCount++;
                                            // ret is overwritten by each padding call, so the
                                            // reported result comes from the last audio encode
                                            // whenever padding runs.
                                            ret = FfmpegLive.encodeAudioFrame(
                                                    (audioFrameCount % 256) == 1 ? audioPaddingFrame : audioFillerFrame,
                                                    (audioFrameCount % 256) == 1 ? audioPaddingFrame.length : audioFillerFrame.length, audioPts);
                                            log("[TEST] encodeAudioFrame:" + audioFrameCount + " " + ret +" " + audioPts, Log.INFO);
                                        }
                                    }
                                    if (ret >= 0) {
                                        ret = 0;
                                    }
                                }

                            } else {
                                log("messageEx.getCustomData(STREAM_VIDEO_DATA_KEY) == null", Log.DEBUG);
                            }
                        }
                        break;
                    case 8195:
                        log("KIM MSG_LIVE_STREAMING_FFMPEG_STREAMER_DESTORY", 0);
                        if (initialized) {
                            // Always reports 0, whether or not a session was open.
                            destroy();
                        }
                        ret = 0;
                        break;
                }
                // Runs on the handler thread for every message, including codes no case handles.
                notifyResult(messageEx.what, ret);
            }
        };
    }

    public boolean checkVideoFrame(byte[] pH264Buffer) {
        // The parser is created on first use and reused for every later frame.
        if( nalChecker == null ) {
            nalChecker = new NalParser();
        }
        return nalChecker.isKeyFrame(pH264Buffer);
    }

    // Removes an ADTS header (7 bytes, or 9 with CRC) from the AAC frame
    private void stripAdtsHeader(PacketBuffer buf) {
        byte[] pAACBuffer = buf.getData();
        int aacSize = buf.size;
        // Only a buffer starting with the 0xFFF sync bits is changed. If the lowest bit of byte 1
        // is set, there is no CRC and 7 bytes are removed; for example 0xF1 removes 7 and 0xF0
        // removes 9.
        if (pAACBuffer != null && (pAACBuffer[0] & 0xFF) == 0xFF && (pAACBuffer[1] & 0xF0) == 0xF0) {
            boolean noCRC = (pAACBuffer[1] & 0x01) == 0x01;
            int nOffset = noCRC ? 7 : 9;
            byte[] pTemp = new byte[aacSize - nOffset];
            System.arraycopy(pAACBuffer, nOffset, pTemp, 0, aacSize - nOffset);
            // Replacing the array and size in the PacketBuffer itself is how the stripped frame
            // reaches the caller.
            buf.setData(pTemp);
            buf.size = pTemp.length;
        }
    }

    private boolean initNative(int streamingWidth, int streamingHeight, int streamingBitrate,
                               byte[] pSPSPPS, int nSPSPPSLen,
                               int streamingAudioSampleRate, int streamingAudioChannels, int streamingAudioBitrate) {
        log("[TEST] ffmpegInit:" + outputPath, 0);
        log("FFmpeg JNI ver. " + FfmpegLive.getVersion(), Log.DEBUG);
        // A second init first shuts down the open session; that also clears the message queue, so
        // frames sent after the 8192 request are dropped.
        if (initialized) {
            destroy();
        }
        // initialized mirrors the native result, which the frame cases check before encoding.
        initialized = FfmpegLive.init(streamingWidth, streamingHeight, streamingBitrate,
                outputPath, pSPSPPS, nSPSPPSLen, streamingAudioSampleRate, streamingAudioChannels, streamingAudioBitrate);
        return initialized;
    }

    private void destroy() {
        log("KIM ffmpegDestory()", Log.DEBUG);
        FfmpegLive.shutdown();
        initialized = false;
        // Dropping queued messages here means no frame already sent is encoded after shutdown.
        handler.removeCallbacksAndMessages(null);
    }

    private void notifyResult(int taskId, int report) {
        // Called on the handler thread for message results, and also from the broadcast callbacks
        // for 4096 and 4097.
        if(listener != null) {
            listener.onResult(taskId, report);
        } else {
            log("No register ffmpegStreamerOnResultHandler!", 0);
        }
    }

    public void setListener(ResultListener resultListener) {
        this.listener = resultListener;
    }
}
