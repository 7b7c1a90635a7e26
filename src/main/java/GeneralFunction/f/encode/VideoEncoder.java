/*
 * Encodes a sequence of Bitmaps into an H.264 MP4 file, using MediaCodec with a Surface input and
 * a MediaMuxer. initialize() configures the codec, creates the nested InputSurface on the codec's
 * input Surface, makes its EGL context current and prepares the GL program. Each encodeFrame()
 * first moves any finished output into the muxer, then draws the bitmap as a textured quad with a
 * timestamp taken from the frame index. finish() signals end of stream, drains the rest and writes
 * silent AAC frames to a second track so the audio spans the video. destroy() then releases the
 * codec, the surface and the muxer, and all of these calls need the thread that made the context
 * current.
 */
package GeneralFunction.f.encode;

import GeneralFunction.MatrixUtils;

import app.log.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.Surface;

import com.medion.panorama360.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * <p>说明: 视频编码器</p>
 */
public class VideoEncoder {

    private String outputPath = null;
    private int width = 0;
    private int height = 0;
    private int frameRate = 0;
    private int iFrameInterval = 0;
    /**
     * Replaced by the value passed to initialize, so this default only stands until then.
     */
    private int bitRate = 6291456;
    /**
     * Counts frames actually drawn; it sets each frame's timestamp and, at end of stream, the
     * length of the silent audio.
     */
    private int frameIndex;

    private MediaCodec codec;
    private InputSurface surface;
    private MediaMuxer muxer;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Track index returned by addTrack when the codec reports its output format; -1 until then.
     */
    private int videoTrack;
    /**
     * Track for the silent AAC audio, added alongside the video track before the muxer starts.
     */
    private int audioTrack;
    /**
     * Guards sample writes, which throw before start, and muxer.stop(), which is only called once
     * the muxer has started.
     */
    private boolean muxerStarted;
    /**
     * Goes up once per submitted frame and down once per output buffer; it is only used for
     * logging encoder latency.
     */
    private int pendingFrames = 0;
    private Context context = null;
    private long startTimeMs = 0;
    /**
     * Zero until the first output buffer arrives; used as a one-time flag for the latency log.
     */
    private long firstFrameTimeMs = 0;
    
    
    /**
     * Forwards to Logger; this class uses level 0 for errors, 3 for setup and 4 for per-frame
     * detail.
     */
    static void log(String content , int level){
        Logger.log(content , level);
    }

    /**
     * <p>说明: 初始化视频编码器</p>
     * @param outputPath
     * @param width
     * @param height
     * @param frameRate
     * @param iFrameInterval
     * @param bitRate
     */
    public int initialize(Context context , String outputPath, int width, int height, int frameRate, int iFrameInterval, int bitRate) {
        log("Encode Initial " + outputPath + " lWidth " + width + " lHeight " + height +
                " lFrameRate " + frameRate + " lIFrameInterval " + iFrameInterval + " lBitRate " + bitRate, 3);
        this.context = context;
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.bitRate = bitRate;
        this.frameIndex = 0;

        // configureEncoder returns -2 only when the codec rejects the format; other failures throw
        // instead.
        int result = configureEncoder();
        //分辨率无法支持
        if(result == -2){
            // On -2 no InputSurface was created, so the EGL calls below must be skipped.
            return result;
        }
        
        // initGl compiles shaders and creates buffers and a texture, which needs a current EGL
        // context, so makeCurrent must come first.
        this.surface.makeCurrent();
        this.surface.initGl();
        
        return result;
    }

    /**
     * <p>说明: 编码一帧</p>
     * @param bitmap
     * @return
     */
    public int encodeFrame(Bitmap bitmap) {
        log("Encode Frame " + this.frameIndex, 4);
        // Counted before draining, so the latency log includes the frame about to be drawn.
        this.pendingFrames += 1;

        // A non-blocking drain moves ready output into the muxer before another frame is fed, so
        // the codec's output buffers do not fill up; it gives -1 only when dequeueing throws
        // IllegalStateException.
        int state = drainEncoder(false);

        if (state == 0) {

            if (this.startTimeMs == 0) {
                this.startTimeMs = System.currentTimeMillis();
            }
            // 写入当前Bitmap
            this.surface.drawBitmap(bitmap);
            // Example: frame 30 at 30 fps gets 30 * 1,000,000,000 / 30 = 1,000,000,000 ns, one
            // second.
            this.surface.setPresentationTime(this.computePresentationTimeNs(this.frameIndex));
            // Swapping hands the drawn frame and its timestamp to the codec's input surface.
            this.surface.swapBuffers();

            //帧索引累加
            this.frameIndex++;
            return 0;

        } else {

            // Nothing is drawn and frameIndex is not advanced, so the caller sees the frame as
            // dropped.
            return -1;
        }
    }

    /**
     * 完成编码
     */
    public void finish() {
        // Signals end of stream and blocks until the codec emits its final buffer, which also
        // writes the silent audio; it must precede destroy so the muxer has every sample before it
        // is stopped.
        log("EncodeEnd " + this.frameIndex, 4);
        this.drainEncoder(true);
    }

    /**
     * <p>说明: 销毁编码器</p>
     */
    public void destroy() {
        log("Encode Destroy " + this.frameIndex, 4);
        this.release();
    }

    
    /**
     * <p>说明: 配置编码器</p>
     */
    private int configureEncoder() {
        // Reused by every drainEncoder call to receive each output buffer's offset, size,
        // timestamp and flags.
        this.bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // COLOR_FormatSurface means frames arrive through createInputSurface rather than through
        // input byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitRate);
        // At exactly 1 fps, constant-quality bitrate mode is requested instead of the codec's
        // default mode.
        if(this.frameRate == 1){
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
        }
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
        // KEY_I_FRAME_INTERVAL is in seconds, so at 30 fps an interval of 1 puts a key frame about
        // every 30 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, this.iFrameInterval);

        log("format: " + format, 4);

        try {
            this.codec = MediaCodec.createEncoderByType(android.media.MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try{
            // A CodecException here is reported as -2 before any surface or muxer exists, so the
            // caller has nothing extra to release but the codec.
            this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }catch (MediaCodec.CodecException e){
            log("CodecException: resolution not support", 3);
            return -2;
        }

        // MediaCodec requires createInputSurface after configure and before start; InputSurface
        // sets up EGL on it immediately.
        this.surface = new InputSurface(codec.createInputSurface(), this.context, width, height);
        this.codec.start();

        String outputPath = this.outputPath;

        log("output file is " + outputPath, 4);

        try {
            // Unlike the -2 path, a muxer creation failure is thrown as a RuntimeException.
            this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }

        // The muxer cannot start until the codec reports its output format, which happens in
        // drainEncoder.
        this.videoTrack = -1;
        this.muxerStarted = false;

        return 0;
    }

    /**
     * The codec is stopped first, then the EGL surface and then the muxer; each reference is
     * nulled so a second release call does nothing.
     */
    private void release() {
        log("releasing encoder objects", 4);
        if (this.codec != null) {
            this.codec.stop();
            this.codec.release();
            this.codec = null;
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        if (this.muxer != null) {
            // MediaMuxer.stop throws if the muxer never started, for example when no output format
            // arrived.
            if (this.muxerStarted) {
                this.muxer.stop();
            }
            this.muxer.release();
            this.muxer = null;
        }
    }

    /**
     * Pulls encoded output into the muxer. With endOfStream false it returns as soon as the codec
     * has nothing ready; with true it first signals end of input and keeps polling until the
     * buffer flagged end-of-stream arrives. It returns -1 only when dequeueing throws, otherwise
     * 0.
     */
    private int drainEncoder(boolean endOfStream) {
        log("drainEncoder(" + endOfStream + ")", 4);

        if (endOfStream) {
            log("sending EOS to encoder", 4);
            // Valid only for Surface input; the codec then emits a final buffer carrying
            // BUFFER_FLAG_END_OF_STREAM.
            this.codec.signalEndOfInputStream();
        }

        while(true){

            int encoderStatus;

            try {
                // The timeout is in microseconds, so each poll waits at most 50 µs.
                encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 50);
            } catch (IllegalStateException e) {
                log("Cannot dequeue output buffer" + e.toString(),0);
                return -1;
            }

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    // no output available yet
                    break;  // out of while
                } else {
                    // At end of stream the loop keeps polling, because the final flagged buffer
                    // has not yet come out.
                    log("no output available, spinning to await EOS", 4);
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                log("MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED", 0);
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (this.muxerStarted) {
                    // MediaMuxer allows adding tracks only before start, so a second format change
                    // cannot be handled.
                    throw new RuntimeException("format changed twice");
                }
                // This format carries the codec-specific data the muxer needs for the video track.
                MediaFormat newFormat = codec.getOutputFormat();
                log("encoder output format changed: " + newFormat, 4);

                // now that we have the Magic Goodies, start the muxer
                this.videoTrack = this.muxer.addTrack(newFormat);

                //------------------添加不插入图片的情况下的静音音频------------------//
                MediaFormat audioformat = new MediaFormat();
                // The silent audio track must be added now, because no track can be added after
                // muxer.start().
                audioformat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
                audioformat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                audioformat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                byte[] tmp = {(byte) 0x12, (byte) 0x08};
                audioformat.setByteBuffer("csd-0", ByteBuffer.wrap(tmp));
                audioformat.setInteger(MediaFormat.KEY_IS_ADTS, 0);
                audioformat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
                audioformat.setInteger("max-bitrate", 128000);
                // Written to only by addMuteAudioFrame, once the video has ended.
                this.audioTrack = this.muxer.addTrack(audioformat);
                //-------------------------------------------------//

                this.muxer.start();
                // From here on the data branch may write samples; writing before this point
                // throws.
                this.muxerStarted = true;

            } else if (encoderStatus < 0) {
                // let's ignore it
                log("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus, 4);
            } else {
                if (this.firstFrameTimeMs == 0) {
                    this.firstFrameTimeMs = System.currentTimeMillis();
                    log("Get first output frame after " + this.pendingFrames + " frames", 4);
                }
                // A non-negative status is the index of an output buffer that holds encoded data.
                this.pendingFrames -= 1;
                ByteBuffer encodedData = this.codec.getOutputBuffer(encoderStatus);
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    log("ignoring BUFFER_FLAG_CODEC_CONFIG", 4);
                    // Config data was already supplied through the output format, so a zero size
                    // skips writing it as a sample.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (!this.muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(bufferInfo.offset);
                    // Limits the buffer to the payload; for example, offset 0 and size 1500 give
                    // position 0 and limit 1500.
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    this.muxer.writeSampleData(this.videoTrack, encodedData, bufferInfo);
                    log("sent " + bufferInfo.size + " bytes to muxer", 4);
                }

                // Each dequeued buffer must be returned to the codec; false because encoder output
                // is not rendered to a surface.
                this.codec.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        log("reached end of stream unexpectedly", 4);
                    } else {
                        // The silent audio runs to the timestamp the next frame would have had,
                        // converted to microseconds; for example, 90 frames at 30 fps give
                        // 3,000,000 µs.
                        log("end of stream reached", 4);
                        //----------------添加静音帧---------------//
                        this.addMuteAudioFrame(this.computePresentationTimeNs(this.frameIndex) / 1000);
                        //----------------------------------------//
                    }
                    // End of stream ends the loop whether or not it was requested, so later drains
                    // may find no output.
                    break;      // out of while
                }
            }

        }

        return 0;
    }

    /**
     * Writes one stored AAC frame repeatedly to the audio track, each time with a timestamp 1024
     * samples at 44100 Hz later (about 23,220 µs), until dlEndTimeUs is reached. The last frame
     * written carries the end-of-stream flag. Any exception is logged and swallowed, so the video
     * track is still finalized.
     */
    private void addMuteAudioFrame(long dlEndTimeUs){
        log("addMuteAudioFrame dlEndTimeUs: "+dlEndTimeUs, 3);
        try{
            byte[] temp;
            try (InputStream inputStream = this.context.getResources().openRawResource(R.raw.mute_audio_frame)) {
                // The whole raw resource is treated as one frame, sized by available().
                temp = new byte[inputStream.available()];
                inputStream.read(temp, 0 , temp.length);
            }
            // The same buffer is passed to every write, each reading from position 0 for the full
            // length.
            ByteBuffer encodedData = ByteBuffer.wrap(temp);
            encodedData.position(0);

            //------------------添加静音帧------------------//
            int dlFrameIndex = 0;
            long dlNowStamp = 0;
            while (true){
                //完成
                if(dlNowStamp>=dlEndTimeUs){
                    break;
                }
                // 插入几个0.02s的静音帧(1024个采样点)
                MediaCodec.BufferInfo finalInfo = new MediaCodec.BufferInfo();
                finalInfo.set(0,temp.length , dlNowStamp , MediaCodec.CONFIGURE_FLAG_ENCODE);
                // Integer maths; for an end of 100,000 µs, frames go out at 0, 23219, 46439, 69659
                // and 92879, since the next stamp, 116099, reaches the end.
                dlNowStamp = 0L+(dlFrameIndex+1L)*1024L*1000L*1000L/44100L;
                if(dlNowStamp>=dlEndTimeUs){
                    // The flag is set on the frame whose successor would reach the end, so the
                    // frame at 92879 in that example is the one marked.
                    finalInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }
                this.muxer.writeSampleData(this.audioTrack,encodedData,finalInfo);
                dlFrameIndex++;
            }
            //----------------------------------------------//
        }catch (Exception e){
            log("addMuteAudioFrame fail" , 0);
            e.printStackTrace();
        }
    }

    /**
     * <p>说明: 计算时间戳</p>
     * @param frameIndex
     * @return
     */
    private long computePresentationTimeNs(int frameIndex) {
        // frameIndex is widened to long by the long multiplier before multiplying, which avoids
        // int overflow; for example, frame 45 at 30 fps gives 1,500,000,000 ns. A frameRate of 0
        // throws ArithmeticException.
        return frameIndex * 1000000000L / this.frameRate;
    }

    /**
     * <p>说明: 输入Surface，这个类代表编码Input Surface</p>
     */
    public static class InputSurface {
        /**
         * The codec's input Surface; EGL renders into it and it is released together with the EGL
         * objects.
         */
        private Surface surface;
        private Context context;
        private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        private int width = 0;
        private int height = 0;
        /**
         * Recomputed on every draw from the show size, the start offset and the projection.
         */
        private float[] mvpMatrix = new float[16];
        /**
         * Created by initGl, so drawBitmap can only run after initGl.
         */
        private TextureInfo drawInfo;
        private ShaderProgram shaderProgram;
        private int aPositionHandle;
        private int aTexCoordHandle;
        private int uMatrixHandle;
        private FloatBuffer vertexBuffer;
        private FloatBuffer texCoordBuffer;

        /**
         * EGL display, context and window surface are created at once; GL state waits for initGl
         * after makeCurrent.
         */
        public InputSurface(Surface surface, Context context, int width, int height) {
            if (surface == null) {
                throw new NullPointerException();
            }
            this.surface = surface;
            this.context = context;
            this.width = width;
            this.height = height;

            this.initEgl();
        }

        private void initEgl() {
            this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (this.eglDisplay == EGL14.EGL_NO_DISPLAY) {
                throw new RuntimeException("unable to get EGL14 display");
            }
            int[] version = new int[2];
            // The two slots of version receive the major and minor EGL version.
            if (!EGL14.eglInitialize(this.eglDisplay, version, 0, version, 1)) {
                throw new RuntimeException("unable to initialize EGL14");
            }

            // Configure EGL for recording and OpenGL ES 2.0.
            int[] value = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    0x3142, 1, // EGL_RECORDABLE_ANDROID
                    EGL14.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only one matching config is requested, and configs[0] is used for both the context
            // and the window surface.
            EGL14.eglChooseConfig(this.eglDisplay, value, 0, configs, 0, configs.length,
                    numConfigs, 0);
            checkEglError("eglCreateContext RGB888+recordable ES2");

            // Configure context for OpenGL ES 2.0.
            int[] attrib_list = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            // EGL_NO_CONTEXT means this context shares no objects with any other context.
            this.eglContext = EGL14.eglCreateContext(this.eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, attrib_list, 0);
            checkEglError("eglCreateContext");

            // Create a window surface, and attach it to the Surface we received.
            int[] surfaceAttribs = {
                    EGL14.EGL_NONE
            };
            // The window surface wraps the codec's Surface, so each swap sends a frame to the
            // encoder.
            this.eglSurface = EGL14.eglCreateWindowSurface(this.eglDisplay, configs[0], surface, surfaceAttribs, 0);
            checkEglError("eglCreateWindowSurface");
        }

        /**
         * Discard all resources held by this class, notably the EGL context.  Also releases the
         * Surface that was passed to our constructor.
         */
        public void release() {
            // EGL teardown is skipped if no display was ever obtained.
            if (this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
                // The context is unbound first, because a context that is still current is not
                // destroyed right away.
                EGL14.eglMakeCurrent(this.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
                EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(this.eglDisplay);
            }

            this.surface.release();
            this.eglDisplay = EGL14.EGL_NO_DISPLAY;
            this.eglContext = EGL14.EGL_NO_CONTEXT;
            this.eglSurface = EGL14.EGL_NO_SURFACE;
            this.surface = null;
        }

        /**
         * Makes our EGL context and surface current.
         */
        public void makeCurrent() {
            // The same surface serves as draw and read target; the binding is per thread, so
            // drawing must happen on this thread.
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            checkEglError("eglMakeCurrent");
        }

        /**
         * Calls eglSwapBuffers.  Use this to "publish" the current frame.
         */
        public boolean swapBuffers() {
            // For a codec input surface, the swap queues the drawn frame to the encoder with the
            // last presentation time set.
            boolean result = EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            checkEglError("eglSwapBuffers");
            return result;
        }

        /**
         * Sends the presentation time stamp to EGL.  Time is expressed in nanoseconds.
         * 设置时间戳
         */
        public void setPresentationTime(long nsecs) {
            // Applies to the next swap, so it must be called after drawing and before swapBuffers.
            EGLExt.eglPresentationTimeANDROID(this.eglDisplay, this.eglSurface, nsecs);
            checkEglError("eglPresentationTimeANDROID");
        }

        /**
         * <p>说明: 绘制Bitmap</p>
         */
        public void drawBitmap(Bitmap bitmap) {
            // Clearing is needed because blending adds each draw onto what is already in the
            // buffer.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            checkGlError("glClear");
            this.drawInfo.bitmap = bitmap;
            this.drawInfo.width = bitmap.getWidth();
            this.drawInfo.height = bitmap.getHeight();
            // The bitmap always fills the whole encoder surface from its origin, so one that does
            // not match the encoder size is stretched.
            this.drawTexture(this.drawInfo.textureId, this.drawInfo.width, this.drawInfo.height, 0, 0, this.width, this.height, this.drawInfo.bitmap);
        }

        /**
         * 初始化GL
         */
        private void initGl() {
            // Shader sources come from another module's raw resources; glUseProgram stays in
            // effect for every later draw.
            this.shaderProgram = new ShaderProgram(this.readRawResource(this.context, com.cytaren.gllib.R.raw.glsl_make_video_vertex_shader), this.readRawResource(context, com.cytaren.gllib.R.raw.glsl_make_video_fragment_shader));
            GLES20.glUseProgram(this.shaderProgram.getProgram());

            // These names must match the attribute and uniform names declared in the shaders.
            this.aPositionHandle = this.shaderProgram.getAttribLocation("a_position");
            this.aTexCoordHandle = this.shaderProgram.getAttribLocation("a_texcoord");
            this.uMatrixHandle = this.shaderProgram.getUniformLocation("u_matrix");
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            // Additive blending with ONE, ONE over a cleared buffer leaves each drawn frame
            // unchanged.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);


            // create vbo
            int[] vboId = new int[2];
            // One buffer holds quad positions and the other holds texture coordinates.
            GLES20.glGenBuffers(2, vboId, 0);
            checkGlError("glGenBuffers");


            //bindBuffers0
            GLES20.glEnableVertexAttribArray(this.aPositionHandle);
            // The position attribute is enabled again after its buffer is bound; the extra enable
            // changes nothing.
            checkGlError("glEnableVertexAttribArray");

            //bindBuffers1
            final float[] vertices = new float[]{
                    0, 0,
                    0, 1,
                    1, 0,
                    1, 0,
                    0, 1,
                    1, 1,
            };

            // Bytes = floats * 32 / 8; the 12 floats give a 48-byte direct buffer in native order,
            // as GL requires.
            this.vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Float.SIZE / Byte.SIZE)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            this.vertexBuffer.put(vertices, 0, vertices.length);
            this.vertexBuffer.position(0);

            //bindBuffers2
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId[0]);
            checkGlError("glBindBuffer");

            //bindBuffers3
            GLES20.glEnableVertexAttribArray(this.aPositionHandle);
            checkGlError("glEnableVertexAttribArray");

            //bindBuffers4
            GLES20.glVertexAttribPointer(this.aPositionHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
            // With a buffer bound, the last argument is an offset into that buffer, so positions
            // read from its start.
            checkGlError("glVertexAttribPointer");

            //bindBuffers5
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.length * Float.SIZE / Byte.SIZE, this.vertexBuffer, GLES20.GL_STATIC_DRAW);
            // The pointer above stores the binding, so it is fine to upload the data after setting
            // it.
            checkGlError("glBufferData");

            // bindTexCoordBuffer0
            final float[] texCoord = new float[]{
                    0, 0,
                    0, 1,
                    1, 0,
                    1, 0,
                    0, 1,
                    1, 1,
            };

            // Matches the positions corner for corner, so the unit square maps to the whole
            // texture.
            this.texCoordBuffer = ByteBuffer.allocateDirect(texCoord.length * Float.SIZE / Byte.SIZE)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();

            this.texCoordBuffer.put(texCoord, 0, texCoord.length);
            this.texCoordBuffer.position(0);

            // bindTexCoordBuffer1
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId[1]);
            checkGlError("glBindBuffer");

            //bindTexCoordBuffer2
            GLES20.glEnableVertexAttribArray(this.aTexCoordHandle);
            checkGlError("glEnableVertexAttribArray");
            // Uses the texture-coordinate buffer bound just before.
            GLES20.glVertexAttribPointer(this.aTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, 0);

            //bindTexCoordBuffer3
            checkGlError("glVertexAttribPointer");
            // GL_STATIC_DRAW, since these coordinates never change after setup.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoord.length * Float.SIZE / Byte.SIZE, this.texCoordBuffer, GLES20.GL_STATIC_DRAW);
            checkGlError("glBufferData");

            // Create textureInfo
            this.drawInfo = new TextureInfo();

            // creat texture
            this.drawInfo.textureId = this.createTexture();
            VideoEncoder.log("drawInfo:"+this.drawInfo, 4);
        }

        /**
         * <p>说明: 读取Raw目录的数据流</p>
         * @param context
         * @param id
         * @return
         */
        public String readRawResource(Context context, int id) {
            // Reads the resource line by line and adds a newline after each line; it returns null
            // on a read error.
            InputStream inputStream = context.getResources().openRawResource(id);

            // 接下来就是从InputStream读出相应的字符串
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufreader = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuilder result = new StringBuilder();

            try {
                while ((line = bufreader.readLine()) != null)
                    result.append(line).append('\n');
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    // Closing the reader also closes the wrapped reader and the resource stream.
                    bufreader.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }

            return result.toString();
        }

        /**
         * <p>说明: 创建纹理</p>
         * @return
         */
        public int createTexture() {
            // Returns the new texture name or -1 when any GL call reports an error.
            int[] texture = new int[1];
            int textureId = -1;
            try {
                GLES20.glGenTextures(1, texture, 0);
                checkGlError("glGenTextures");
                // 使我们生成的纹理成为二维纹理
                textureId = texture[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                checkGlError("glBindTexture");
                // 水平方向截取到边缘
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("glTexParameteri");
                // 垂直方向截取到边缘
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("glTexParameteri");
                // 缩小显示的时候使用的平滑处理算法
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                checkGlError("glTexParameteri");
                return textureId;
            } catch (RuntimeException e) {
                VideoEncoder.log(e.toString(), 0);
                // Deletes the texture only if a name was already obtained, so a failed
                // glGenTextures deletes nothing.
                if (textureId != -1) GLES20.glDeleteTextures(1, texture, 0);
                return -1;
            }
        }

        /**
         * <p>说明: 使用Bitmap制作Texture，然后显示</p>
         * @param textureId
         * @param texW
         * @param texH
         * @param startX
         * @param startY
         * @param showWidth
         * @param showHeight
         * @param bitmap
         */
        private void drawTexture(int textureId, int texW, int texH, int startX, int startY, int showWidth, int showHeight, android.graphics.Bitmap bitmap) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The bitmap is uploaded again to mip level 0 on every frame, replacing the previous
            // image.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            // Scale by show size, translation by the start point and the projection built from the
            // surface size are composed through MatrixUtils.
            float[] projectionMatrix = MatrixUtils.ortho(this.width, this.height, 1);
            this.mvpMatrix = MatrixUtils.scale(showWidth, showHeight, 1);
            float[] translationMatrix = MatrixUtils.translate(startX, startY, 0);
            this.mvpMatrix = MatrixUtils.multiply(this.mvpMatrix, translationMatrix);
            this.mvpMatrix = MatrixUtils.multiply(this.mvpMatrix, projectionMatrix);

            GLES20.glUniformMatrix4fv(this.uMatrixHandle, 1, false, this.mvpMatrix, 0);
            checkGlError("glUniformMatrix4fv");
            // Six vertices form the two triangles of the unit quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            checkGlError("glDrawArrays");
        }

        /**
         * Throws on any pending EGL error, so setup stops at the first failing step.
         */
        private void checkEglError(String msg) {
            int error = EGL14.eglGetError();
            if (error != EGL14.EGL_SUCCESS) {
                throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
            }

        }

        /**
         * Static, so GL errors are logged at level 0 and thrown the same way from any caller.
         */
        public static void checkGlError(String op) {
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                String msg = op + ": glError 0x" + Integer.toHexString(error);
                log(msg, 0);
                throw new RuntimeException(msg);
            }
        }

    }

    /**
     * Per-draw record: the reused texture name plus the bitmap and size last passed to drawBitmap.
     */
    public static class TextureInfo {
        public int textureId;
        public Bitmap bitmap;
        public int width;
        public int height;

    }

}
