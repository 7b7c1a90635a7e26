/*
 * Re-encodes a video file to H.264 at the configured size, drawing every decoded frame through a
 * GL pipeline with a per-frame rotation read from a matrix file, and copies the first audio track
 * unchanged into an MP4 output. start stores the settings, marks the run RUNNING and launches a
 * worker thread that runs editVideoFile. editVideoFile loads the matrices, builds the encoder,
 * extractors, GL pipeline, decoder and muxer, then runs runLoop, which interleaves feedAudio,
 * feedVideoDecoder, drainDecoder and startMuxer until the encoder reports end of stream. Encoder
 * output arrives on a separate HandlerThread through onEncodedBuffer, which waits for the muxer to
 * start. The two threads coordinate through the volatile flags in EncodeSession, and progress
 * lives in State.
 */
package GeneralFunction.photostitch;

import GeneralFunction.Logger;
import com.cytaren.gllib.EglSurface;
import com.cytaren.gllib.GlPipeline;
import com.cytaren.gllib.render.texture.FrameTexture;
import com.cytaren.gllib.render.transform.RegionTransform;
import com.cytaren.gllib.render.mesh.PanoramicMesh;
import com.cytaren.gllib.render.param.MatrixParam;
import com.cytaren.gllib.render.program.TextureShaderProgram;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class VideoStitcher {
    private static final String TAG = "VideoSisFunc";

    /**
     * Progress is reported from the encoder callback thread and is capped at 99 while encoding;
     * the final 100 and onFinished come from the worker thread after all codecs are released.
     */
    public abstract static interface ProgressListener {
        void onProgress(int progress);

        void onFinished(boolean cancelled, String filePath);
    }

    /**
     * The caller sets the public fields. channelCount and durationMs are written by editVideoFile
     * from the input file, so the Config instance passed to start is changed during the run. The
     * default bitrate is 6 * 1024 * 1024 = 6291456 bits per second.
     */
    public static class Config {
        public Config() {
        }

        public int width = 1920;
        public int height = 1080;
        public int bitrate = 6 * 1024 * 1024;
        public int frameRate = 30;
        public int iFrameInterval = 1;
        private int channelCount = 2;
        private long durationMs = 0;
    }

    private Context context = null;

    private Config config = new Config();
    private Timing timing = new Timing();
    private State state = new State();
    /**
     * No code in this class changes hasVideo, so the video path always runs.
     */
    private boolean hasVideo = true;

    /**
     * Cleared in editVideoFile when the input has no audio track; after that, runLoop and
     * startMuxer ignore audio.
     */
    private boolean hasAudio = true;
    /**
     * When false, no muxer is created and every writeSampleData call is skipped, but the codecs
     * still run and muxerStarted is still set.
     */
    private boolean writeOutput = true;
    private String inputPath = null;
    private String matrixPath = null;
    private String outputPath = null;
    /**
     * Set by StitchTask.start; cancel interrupts this thread.
     */
    private Thread worker = null;
    private boolean finished = false;

    private ProgressListener listener = null;

    private static void log(String msg, int level) {
        Logger.log(TAG, msg, level);
    }


    private void logStats() {
        log("" + timing, 3);
    }

    /**
     * The listener may be null; setState and notifyProgress check for that before every call.
     */
    public VideoStitcher(Context context,
                         ProgressListener listener) {
        this.context = context;
        this.listener = listener;
        setState(State.INITED);
    }

    /**
     * The status becomes RUNNING before the worker thread is started.
     */
    public void start(Config config,
                      String inputPath, String matrixPath, String outputPath) {
        // The config object is stored by reference, not copied.
        configure(config, inputPath, matrixPath, outputPath);
        setState(State.RUNNING);
        try {
            // Any Throwable from creating or starting the thread is printed and swallowed, so the
            // status stays RUNNING.
            StitchTask.start(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set before the interrupt. When runLoop leaves on Thread.interrupted(),
     * editVideoFile then sees cancelled, deletes the partial output and reports CANCELLED.
     */
    public void cancel() {
        state.cancelled = true;
        worker.interrupt();
    }

    /**
     * Only the two terminal states reach the listener. INITED and RUNNING change the status
     * silently.
     */
    private void setState(int newState) {
        state.status = newState;
        if (listener != null) {
            switch (state.status) {
                case State.FINISHED:
                    listener.onFinished(false, outputPath);
                    break;
                case State.CANCELLED:
                    listener.onFinished(true, outputPath);
                    break;
            }
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null)
            listener.onProgress(progress);
    }

    private void configure(VideoStitcher.Config config,
                           String inputPath, String matrixPath, String outputPath) {
        // Sizes that are not multiples of 16 only produce a warning; the values are kept as given.
        if (config.width % 16 != 0 || config.height % 16 != 0) {
            log("WARNING: width or height not multiple of 16:" + config.width + "x" + config.height, 1);
        }
        this.config = config;
        this.inputPath = inputPath;
        this.matrixPath = matrixPath;
        this.outputPath = outputPath;
    }

    /**
     * status holds one of the four constants below. startProgress is the base that progress scales
     * up from; it stays 0 in this class, so progress is simply the share of encoded frames.
     */
    private class State {
        int status = INITED;
        boolean cancelled = false;
        int totalFrames = 0;
        int startProgress = 0;
        int progress = 0;

        static final int INITED = 0;
        static final int RUNNING = 1;
        static final int FINISHED = 2;
        static final int CANCELLED = 3;
    }

    /**
     * Holds the per-run codecs, extractors, muxer, formats, end-of-stream flags and counters.
     * encoderEos is written on the encoder callback thread and read by runLoop, and muxerStarted
     * is written by the worker and read by the callback thread, which is why those two fields are
     * volatile.
     */
    private class EncodeSession {
        MediaMuxer muxer = null;
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaCodec videoDecoder = null;
        MediaCodec videoEncoder = null;
        HandlerThread encodeThread = null;
        MediaCodec.BufferInfo decodeInfo = null;
        MediaCodec.BufferInfo encodeInfo = null;
        MediaCodec.BufferInfo spareInfo = null;
        MediaCodec.BufferInfo audioInfo = null;
        MediaFormat decoderFormat = null;
        MediaFormat encoderFormat = null;
        MediaFormat audioFormat = null;

        /**
         * Both stay -1 until startMuxer adds the tracks.
         */
        int videoTrack = -1;
        int audioTrack = -1;
        boolean videoInputEos = false;
        boolean decoderOutputEos = false;
        volatile boolean encoderEos = false;
        boolean audioExtractorEos = false;
        boolean audioWriteEos = false;
        int videoInputCount = 0;
        int decodedCount = 0;
        int encodedCount = 0;
        int audioReadCount = 0;
        int audioWriteCount = 0;
        volatile boolean muxerStarted = false;
        EncoderGl gl = new EncoderGl();
        RotationTracker rotation = new RotationTracker();
        boolean firstFrame = true;

        /**
         * One 4x4 matrix per frame, in file order. drainDecoder removes entries from the front.
         */
        ArrayList<float[]> rotationMatrices = new ArrayList<float[]>();

        /**
         * Holds the GL handles: surface wraps the encoder input surface, and the int fields store
         * the ids returned by the GlPipeline add calls, which updateData and the draw calls use
         * later.
         */
        private class EncoderGl {
            EglSurface surface = null;
            GlPipeline renderer = null;
            int sourceTexture = -1;
            int[] textureIds = {-1};
            int geometry = -1;
            int frameShader = -1;
        }
    }

    private static class StitchTask implements Runnable {
        private VideoStitcher stitcher;

        private StitchTask(VideoStitcher stitcher) {
            this.stitcher = stitcher;
        }

        @Override
        public void run() {
            stitcher.editVideoFile();
        }

        /**
         * Creates and starts a thread named VideoStitchTask that runs editVideoFile, and stores it
         * in the stitcher's worker field so cancel can interrupt it.
         */
        static void start(VideoStitcher stitcher) {
            StitchTask dlStitchTask = new StitchTask(stitcher);
            stitcher.worker = new Thread(dlStitchTask, "VideoStitchTask");
            stitcher.worker.start();
        }
    }

    private class Timing {
        /**
         * Used by logStats. totalProgressTime ends up as the runLoop duration in milliseconds, and
         * sourceDuration as the output length computed from the encoded frame count.
         */
        @Override
        public String toString() {
            return "SDEBUG_INFO" +
                    "(dlStitchDoneTime:" + stitchDoneTime +
                    ",dlEncodeDoneTime:" + encodeDoneTime +
                    ",lTotalProgressTime:" + totalProgressTime +
                    ",lSourceFileDuration:" + sourceDuration +
                    ",)";
        }

        long stitchDoneTime = -1;
        long encodeDoneTime = -1;
        long totalProgressTime = -1;
        long sourceDuration = -1;
    }

    /**
     * An IOException anywhere in setup or the loop marks the run cancelled. The finally block
     * releases GL objects, the encoder, the decoder, the muxer and the extractors whether or not
     * the run succeeded. After that, progress is set to 100 and the listener gets the terminal
     * state.
     */
    private void editVideoFile() {
        log("editVideoFile S " + config.width + "x" + config.height + " " + inputPath, 2);
        final long time = System.currentTimeMillis();
        final EncodeSession session = new EncodeSession();
        try {
            // The matrix file holds one 3x3 rotation per frame as 9 little-endian floats (36 bytes)
            FileInputStream stream = null;
            try {
                // 589824 bytes hold exactly 16384 records of 36 bytes, so each read gives whole
                // records when the file supplies the full amount.
                byte[] bytes = new byte[589824];
                stream = new FileInputStream(matrixPath);
                int available = stream.available();
                float[] matrix = new float[16];
                int index = 0;
                while (available > 0) {
                    int read = stream.read(bytes, 0, 589824);
                    available -= read;
                    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < read / 36; i++) {
                        // Each record is a row-major 3x3 matrix written into the upper-left block
                        // of a column-major 4x4 identity. The first three floats land in indices
                        // 0, 4 and 8, which is row 0. The fourth row and column keep their
                        // identity values.
                        Matrix.setIdentityM(matrix, 0);
                        matrix[0] = buffer.getFloat();
                        matrix[4] = buffer.getFloat();
                        matrix[8] = buffer.getFloat();
                        matrix[1] = buffer.getFloat();
                        matrix[5] = buffer.getFloat();
                        matrix[9] = buffer.getFloat();
                        matrix[2] = buffer.getFloat();
                        matrix[6] = buffer.getFloat();
                        matrix[10] = buffer.getFloat();
                        if (index >= 0) {
                            // The matrix is passed through RotationTracker.transformMatrix, and
                            // the array it returns is what gets stored.
                            session.rotationMatrices.add(session.rotation.transformMatrix(matrix));
                        }
                        index++;
                    }
                }
                log("pbyRotateMList size:" + session.rotationMatrices.size(), 2);
            } catch (IOException e) {
                e.printStackTrace();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException closeError) {
                        e.printStackTrace();
                    }
                }
                // Rethrown so the outer handler marks the run cancelled.
                throw e;
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // H.264 output at the configured size, fed from a Surface rather than byte buffers, at
            // constant bitrate with the configured frame rate and keyframe interval.
            MediaFormat outputFormat =
                    MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
            outputFormat.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);

            outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

            session.videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            session.videoEncoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);


            // Encoder callbacks run on this thread's looper. That lets onEncodedBuffer block while
            // waiting for the muxer without stalling runLoop, which is the loop that starts the
            // muxer.
            session.encodeThread = new HandlerThread("EncodeThread");
            session.encodeThread.start();
            session.videoEncoder.setCallback(new MediaCodec.Callback() {
                @Override
                public void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec,
                                                    int i,
                                                    @NonNull MediaCodec.BufferInfo bufferInfo) {
                    onEncodedBuffer(session, mediaCodec, i, bufferInfo, session.muxer);
                }

                @Override
                public void onError(@NonNull MediaCodec mediaCodec,
                                    @NonNull MediaCodec.CodecException e) {
                }

                @Override
                public void onOutputFormatChanged(@NonNull MediaCodec mediaCodec,
                                                  @NonNull MediaFormat mediaFormat) {
                    // The first output format the encoder reports is kept here. startMuxer needs
                    // it to add the video track, and the feed and drain steps stop once it is
                    // known until the muxer has started.
                    session.encoderFormat = mediaFormat;
                }

                @Override
                public void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int i) {
                }
            }, new Handler(session.encodeThread.getLooper()));
            // MediaCodec allows createInputSurface only between configure and start, so this call
            // must stay before start.
            session.gl.surface = new EglSurface(session.videoEncoder.createInputSurface());
            session.videoEncoder.start();
            session.videoExtractor = createExtractor(inputPath);
            if (session.videoExtractor == null) {
                throw new IOException("Video extractor creation failed");
            }
            // The pipeline renders a textured panoramic mesh into a region that covers the full
            // output size. The decoder renders into the FrameTexture, and the rotation parameter
            // is swapped per frame.
            session.gl.renderer = new GlPipeline();
            TextureShaderProgram source = new TextureShaderProgram(0);
            session.gl.sourceTexture = session.gl.renderer.addProgram(source.load(context));
            FrameTexture target = new FrameTexture();
            session.gl.textureIds[0] = session.gl.renderer.addTexture(target.toRenderable());
            PanoramicMesh geometry = new PanoramicMesh(1.0f, 1.0f, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
            session.gl.geometry = session.gl.renderer.addRenderTarget(geometry);
            Rect rect = new Rect(0, 0, config.width, config.height);
            RegionTransform transform = new RegionTransform(rect, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
            // The matrix given here is replaced for each frame at updateData.
            session.gl.frameShader = session.gl.renderer.addDraw(session.gl.sourceTexture,
                    session.gl.textureIds, session.gl.geometry,
                    new MatrixParam(session.rotation.getRotationMatrix()), transform, 0);
            MediaFormat inputFormat = selectTrack(session.videoExtractor, "video/");
            if (inputFormat == null) {
                log("inputVideoFormat is null!", 0);
                throw new IOException("inputVideoFormat is null");
            } else {
                // KEY_DURATION is in microseconds. For example, 10000000 us becomes 10000 ms, and
                // at 30 fps that gives 10000 * 30 / 1000 = 300 frames, the denominator for
                // progress.
                config.durationMs = inputFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
                state.totalFrames = (int) (config.durationMs * config.frameRate / 1000);
                log("Video input format:" + inputFormat, 3);

                session.videoDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
                FrameTexture texture = (FrameTexture) session.gl.renderer.getTexture(
                        session.gl.textureIds[0]);
                // The decoder renders into the FrameTexture's Surface, so decoded frames reach GL
                // as a texture instead of through output byte buffers.
                session.videoDecoder.configure(inputFormat, texture.getSurface(), null, 0);
                session.videoDecoder.start();
            }
            log("output file is " + outputPath, 3);
            if (writeOutput) {

                try {
                    // A failure here becomes a RuntimeException, which the IOException handler
                    // does not catch. It leaves editVideoFile after the finally block and skips
                    // the progress, cleanup and listener steps at the end.
                    session.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (IOException ioe) {
                    throw new RuntimeException("MediaMuxer creation failed", ioe);
                }
            }
            if (hasAudio) {
                // A second extractor keeps the audio read position independent of the video
                // extractor.
                session.audioExtractor = new MediaExtractor();
                try {
                    session.audioExtractor.setDataSource(inputPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                // If the input has no audio track, this returns null and the output is written
                // without audio.
                MediaFormat audioTrackFormat = selectTrack(session.audioExtractor, "audio/");
                if (audioTrackFormat == null) {
                    hasAudio = false;
                } else {
                    // channelCount sizes the per-sample read buffer in feedAudio.
                    config.channelCount = audioTrackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    log("lAudioChannel:" + config.channelCount, 3);
                    log("Audio input format:" + audioTrackFormat, 3);
                }
            }


            timing.totalProgressTime = System.currentTimeMillis();
            runLoop(session);
            timing.totalProgressTime = System.currentTimeMillis() - timing.totalProgressTime;
            logStats();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            state.cancelled = true;
        } finally {
            log("shutting down encoder, decoder", 3);
            if (session.gl.renderer != null) {
                session.gl.renderer.release();
            }
            if (session.gl.surface != null) {
                session.gl.surface.release();
            }

            if (session.videoEncoder != null) {
                session.videoEncoder.stop();
                session.videoEncoder.release();
            }
            if (session.encodeThread != null) {
                session.encodeThread.quitSafely();
            }
            if (session.videoDecoder != null) {
                session.videoDecoder.stop();
                session.videoDecoder.release();
            }
            if (writeOutput && session.muxer != null) {
                if (session.muxerStarted) {
                    session.muxer.stop();
                }
                session.muxer.release();
                session.muxer = null;
            }
            if (session.videoExtractor != null) {
                session.videoExtractor.release();
            }
            if (session.audioExtractor != null) {
                session.audioExtractor.release();
            }
        }


        state.progress = 100;
        notifyProgress(state.progress);

        // The output file and its .thm sibling are deleted. For example, /x/a.mp4 also removes
        // /x/a.thm; a path without .mp4 yields the same path again.
        if (state.cancelled) {
            File destDstBmp = new File(outputPath);
            if (destDstBmp.exists()) {
                if (!destDstBmp.delete()) {
                    log("Delete file fail:" + destDstBmp.getAbsolutePath(), 1);
                }
            }
            File destBmpFile = new File(outputPath.replace(".mp4", ".thm"));
            if (destBmpFile.exists()) {
                if (!destBmpFile.delete()) {
                    log("Delete file fail:" + destBmpFile.getAbsolutePath(), 1);
                }
            }
            setState(State.CANCELLED);
        } else {
            setState(State.FINISHED);
        }

        log("editVideoFile E:" + (System.currentTimeMillis() - time) + "ms", 3);
    }

    /**
     * Each pass does at most one decoder input step and one decoder output step, while feedAudio
     * copies all remaining audio in one go once the muxer is running. The loop ends when the
     * encoder has signalled end of stream and any audio has been written, or when the thread is
     * interrupted; Thread.interrupted() also clears the interrupt flag.
     */
    private void runLoop(final EncodeSession session) {
        if (hasVideo) {
            session.decodeInfo = new MediaCodec.BufferInfo();
            session.encodeInfo = new MediaCodec.BufferInfo();
        }
        if (hasAudio) {
            session.spareInfo = new MediaCodec.BufferInfo();
            session.audioInfo = new MediaCodec.BufferInfo();
        }

        long audetime = System.currentTimeMillis();

        while ((!session.encoderEos || (hasAudio && !session.audioWriteEos)) && !Thread.interrupted()) {
            feedAudio(session);
            feedVideoDecoder(session);
            drainDecoder(session);
            startMuxer(session);
        }
        log("Decode frames number:" + (session.decodedCount - 1), 2);
        // Integer division truncates to whole seconds first. For example, 299 frames at 30 fps
        // gives 9 * 1000 = 9000 ms.
        timing.sourceDuration = session.encodedCount / config.frameRate * 1000;
    }

    /**
     * Audio is copied sample by sample from the extractor to the muxer without decoding. The first
     * call records the format of the current sample's track, which is the selected audio track.
     * Once that format is set, the copy loop runs only after the muxer has started, and it then
     * reads until the extractor is exhausted.
     */
    private void feedAudio(EncodeSession session) {
        if (hasAudio && (session.audioFormat == null)) {
            int trackIndex = session.audioExtractor.getSampleTrackIndex();
            session.audioFormat = session.audioExtractor.getTrackFormat(trackIndex);
        }
        while (hasAudio && !session.audioExtractorEos && (session.audioFormat == null || session.muxerStarted)) {

            // A new buffer is allocated for each sample, sized at channelCount * 2048 bytes;
            // stereo gives 4096 bytes.
            ByteBuffer decoderAudioBuffers = ByteBuffer.allocate(config.channelCount * 1024 * 2);
            session.audioInfo = new MediaCodec.BufferInfo();
            // readSampleData returns a negative size when no sample is left, and such samples are
            // not written.
            session.audioInfo.size = session.audioExtractor.readSampleData(decoderAudioBuffers, 0);
            session.audioInfo.presentationTimeUs = session.audioExtractor.getSampleTime();
            session.audioInfo.offset = 0;
            session.audioInfo.flags = session.audioExtractor.getSampleFlags();

            final boolean hasSample = session.audioExtractor.advance();

            // When advance returns false, both end flags are set, which ends this loop and
            // satisfies runLoop's audio condition.
            session.audioExtractorEos = !hasSample;
            session.audioReadCount++;
            if (session.audioInfo.size >= 0) {
                if (writeOutput) {
                    session.muxer.writeSampleData(session.audioTrack, decoderAudioBuffers, session.audioInfo);
                }
            }
            if (session.audioExtractorEos) {
                session.audioWriteEos = true;
            }
            session.audioWriteCount++;
        }
    }

    /**
     * Queues at most one compressed video sample per call, waiting up to 50 microseconds for a
     * decoder input buffer. Before the encoder format is known it always runs; after that, it
     * waits until the muxer has started. It returns -1 only when the input buffer is null, and
     * runLoop ignores the return value.
     */
    private int feedVideoDecoder(EncodeSession session) {
        if (hasVideo &&
                (!session.videoInputEos) &&
                (session.encoderFormat == null || session.muxerStarted)) {
            final int TIMEOUT_USEC = 50;
            int decoderInputBufferIndex = session.videoDecoder.dequeueInputBuffer(TIMEOUT_USEC);
            // -1 is MediaCodec.INFO_TRY_AGAIN_LATER, meaning no buffer is free yet.
            if (decoderInputBufferIndex == -1) {
                log("no video decoder input buffer", 4);
            } else if (decoderInputBufferIndex >= 0) {
                log("video decoder: returned input buffer: " + decoderInputBufferIndex, 4);
                ByteBuffer decoderInputBuffer = session.videoDecoder.getInputBuffer(decoderInputBufferIndex);
                if (decoderInputBuffer == null) {
                    log("decoderInputBuffer is null", 0);
                    return -1;
                }
                final int chunkSize = session.videoExtractor.readSampleData(decoderInputBuffer, 0);
                final long presentationTimeUs = session.videoExtractor.getSampleTime();
                log("video extractor: returned buffer of size " + chunkSize, 4);
                log("video extractor: returned buffer for time " + presentationTimeUs, 4);
                if (chunkSize >= 0) {
                    session.videoDecoder.queueInputBuffer(decoderInputBufferIndex,
                            0,
                            chunkSize,
                            presentationTimeUs,
                            session.videoExtractor.getSampleFlags());
                }
                final boolean hasSample = session.videoExtractor.advance();
                // At the end of the source, the same input slot is queued once, empty and flagged
                // END_OF_STREAM. The earlier queue call runs only for a non-negative size, so the
                // slot is never queued twice.
                if (chunkSize < 0) {
                    session.videoInputEos = true;
                    log("video extractor: EOS", 3);
                    session.videoDecoder.queueInputBuffer(decoderInputBufferIndex,
                            0,
                            0,
                            0L,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                session.videoInputCount++;
            }
        }
        return 0;
    }

    /**
     * Takes at most one decoded frame per call. It releases the frame to the texture surface,
     * waits for it to arrive, applies the next rotation, draws it into the encoder's input surface
     * with the source timestamp, and swaps. A decoder end-of-stream is then forwarded to the
     * encoder.
     */
    private void drainDecoder(EncodeSession session) {
        if (hasVideo &&
                (!session.decoderOutputEos) &&
                (session.encoderFormat == null || session.muxerStarted)) {
            final int TIMEOUT_USEC = 50;
            int decoderOutputBufferIndex = session.videoDecoder.dequeueOutputBuffer(session.decodeInfo, TIMEOUT_USEC);
            if (decoderOutputBufferIndex == -1) {
                log("no video decoder output buffer", 4);
            } else if (decoderOutputBufferIndex == -2) {
                session.decoderFormat = session.videoDecoder.getOutputFormat();
                log("video decoder: output format changed: " + session.decoderFormat, 3);
            } else if (decoderOutputBufferIndex >= 0) {
                log("video decoder: returned output buffer: " + decoderOutputBufferIndex, 4);
                log("video decoder: returned buffer of size " + session.decodeInfo.size, 4);

                if ((session.decodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    log("video decoder: codec config buffer", 4);
                    session.videoDecoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                } else {
                    log("video decoder: returned buffer for time " + session.decodeInfo.presentationTimeUs, 4);
                    // Releasing with render true sends the frame to the texture's Surface. Empty
                    // buffers are released without rendering and without consuming a rotation.
                    boolean render = session.decodeInfo.size != 0;
                    session.videoDecoder.releaseOutputBuffer(decoderOutputBufferIndex, render);
                    if (render) {
                        log("output surface: await new image", 4);

                        FrameTexture texture = (FrameTexture) session.gl.renderer.getTexture(
                                session.gl.textureIds[0]);
                        // Blocks until the rendered frame reaches the texture, so the draw below
                        // uses the current image.
                        texture.awaitNewImage();

                        log("output surface: draw image", 4);
                        final int width = session.decoderFormat.getInteger(MediaFormat.KEY_WIDTH);
                        final int height = session.decoderFormat.getInteger(MediaFormat.KEY_HEIGHT);

                        // The last rotation is reused once the list runs down to one entry
                        float[] cur_matrixes;
                        // At least one matrix is needed. With 3 matrices and 5 frames, the frames
                        // use m0, m1, m2, m2, m2.
                        if (session.rotationMatrices.size() > 1) {
                            cur_matrixes = session.rotationMatrices.get(0);
                            session.rotationMatrices.remove(0);
                        } else {
                            cur_matrixes = session.rotationMatrices.get(0);
                        }
                        session.gl.renderer.updateData(session.gl.frameShader,
                                new MatrixParam(cur_matrixes));
                        if (session.firstFrame) {
                            session.gl.renderer.draw();
                            session.firstFrame = false;
                        } else {
                            session.gl.renderer.drawSimple();

                        }

                        // setPresentationTime takes nanoseconds, and the decoder time is in
                        // microseconds, hence the factor of 1000.
                        session.gl.surface.setPresentationTime(1000 * session.decodeInfo.presentationTimeUs);
                        log("input surface: swap buffers", 4);
                        session.gl.surface.swapBuffers();
                        log("video encoder: notified of new frame", 4);
                    }
                    if ((session.decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        log("video decoder: EOS", 3);
                        session.decoderOutputEos = true;
                        // After this, the encoder emits a buffer flagged END_OF_STREAM, and
                        // onEncodedBuffer then sets encoderEos, which ends runLoop.
                        session.videoEncoder.signalEndOfInputStream();
                    }
                    session.decodedCount++;
                }


            }
        }
    }

    /**
     * Runs on the encoder callback thread. It polls every 1 ms until muxerStarted is set; after
     * 500 ms it logs an error on each further pass. The muxer argument is session.muxer as read
     * when the callback fires.
     */
    private int onEncodedBuffer(EncodeSession session,
                                MediaCodec codec,
                                int index,
                                MediaCodec.BufferInfo bufferInfo,
                                MediaMuxer muxer) {
        long time = System.currentTimeMillis();
        while (!session.muxerStarted) {
            if ((System.currentTimeMillis() - time) > 500) {
                log("should have added track before processing output", 0);

            } else {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        log("video encoder: returned output buffer: " + index, 4);
        log("video encoder: returned buffer of size " + bufferInfo.size, 4);
        ByteBuffer encoderOutputBuffer = codec.getOutputBuffer(index);
        if (encoderOutputBuffer == null) {
            log("encoderOutputBuffer is null", 0);
            return -1;
        }
        // Codec config data reaches the muxer through the format passed to addTrack, so these
        // buffers are released without being written.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            log("video encoder: codec config buffer", 4);
            codec.releaseOutputBuffer(index, false);
            return 0;
        }
        log("video encoder: returned buffer for time " + bufferInfo.presentationTimeUs, 4);

        if (bufferInfo.size != 0) {
            if (writeOutput) {
                muxer.writeSampleData(session.videoTrack, encoderOutputBuffer, bufferInfo);
            }
        }
        codec.releaseOutputBuffer(index, false);

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            log("video encoder: EOS", 3);
            session.encoderEos = true;
        }
        // Every non-config buffer counts, including the final end-of-stream one.
        session.encodedCount++;

        int temp = state.progress;
        // With startProgress 0, totalFrames 300 and 150 encoded buffers, progress is 0 + 100 * 150
        // / 300 = 50. It is capped at 99 so that 100 is reported only after teardown, and the
        // listener hears only changes.
        state.progress = state.startProgress +
                (100 - state.startProgress) * session.encodedCount / state.totalFrames;

        if (state.progress > 99)
            state.progress = 99;
        if (temp != state.progress)
            notifyProgress(state.progress);
        return 0;
    }

    /**
     * Starts the muxer once every required format is known: the encoder's output format and, when
     * audio is present, the audio track format. The video track is added before the audio track.
     * muxerStarted is set even without output, so the waits in the other steps still end.
     */
    private void startMuxer(EncodeSession session) {
        if (!session.muxerStarted &&
                (!hasAudio || session.audioFormat != null) &&
                (!hasVideo || session.encoderFormat != null)) {
            if (writeOutput) {
                if (hasVideo) {
                    session.videoTrack = session.muxer.addTrack(session.encoderFormat);
                    log("muxer: adding video track:" + session.videoTrack, 3);
                }
                if (hasAudio) {
                    session.audioTrack = session.muxer.addTrack(session.audioFormat);
                    log("muxer: adding audio track:" + session.audioTrack, 3);
                }
                log("muxer: starting", 3);
                session.muxer.start();
            }
            session.muxerStarted = true;
        }
    }

    /**
     * Selects and returns the first track whose MIME type starts with the given prefix, such as
     * "video/" or "audio/". If none matches, it logs every other MIME type found and returns null.
     */
    private MediaFormat selectTrack(MediaExtractor extractor,
                                    String mediaType) {
        ArrayList errInfo = new ArrayList();
        if (extractor.getTrackCount() == 0) {
            log("No track available", 0);
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mediaType)) {
                extractor.selectTrack(i);
                return trackFormat;
            } else {
                errInfo.add(mime);
            }
        }
        for (int i = 0; i < errInfo.size(); i++) {
            log((String) errInfo.get(i), 0);
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the source cannot be opened; editVideoFile turns that
     * into an IOException.
     */
    private MediaExtractor createExtractor(String src) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(src);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
        return extractor;
    }
}
