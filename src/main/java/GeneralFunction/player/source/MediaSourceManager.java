package GeneralFunction.player.source;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import GeneralFunction.Logger;
import GeneralFunction.player.source.type.PhotoSource;
import GeneralFunction.player.source.type.PlaySource;
import GeneralFunction.player.source.type.TrackSource;
import GeneralFunction.player.source.type.VideoSource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Keeps the source the player was asked for (target) and the one it shows (current), and loads
 * the current one into the renderer: a photo through BitmapLoader, a local video through
 * MediaPlayer, H.264 frames through one MediaCodec decoder that lasts while the frame size stays
 * the same. Video and frames are decoded straight into the renderer's surface.
 */
public class MediaSourceManager {
    private static final String TAG = "MediaSourceManager";
    private static final long INPUT_TIMEOUT_US = 10000;
    private Context context;
    private BitmapLoader bitmapLoader;
    private volatile PlaySource targetSource;
    private volatile PlaySource currentSource;
    private MediaCodec decoder;
    private int decoderWidth;
    private int decoderHeight;
    private long queuedFrames;
    private int shownFrames;

    public void init(Context context) {
        this.context = context;
        bitmapLoader = new BitmapLoader(context);
    }

    public void setSource(PlaySource source) {
        targetSource = source;
    }

    public PlaySource getTargetSource() {
        return targetSource;
    }

    public PlaySource getCurrentSource() {
        return currentSource;
    }

    /**
     * The current source's format, 0 when there is none.
     */
    public int getFormat() {
        PlaySource source = currentSource;
        return source == null ? 0 : source.format;
    }

    public int getSourceId() {
        PlaySource source = currentSource;
        return source == null ? -1 : source.sourceId;
    }

    /**
     * True when the current source is playing: a video once prepared, any other source once set.
     */
    public boolean isReady() {
        PlaySource source = currentSource;
        if (source instanceof VideoSource) {
            return ((VideoSource) source).isPrepared();
        }
        return source != null;
    }

    /**
     * Makes source the current one and starts loading it into surface (the renderer's texture
     * textureId). A frame of a stream goes to the running decoder.
     */
    public void prepareSource(PlaySource source, Surface surface, int textureId) {
        if (!(source instanceof TrackSource && currentSource instanceof TrackSource)) {
            stopCurrent();
        }
        currentSource = source;
        if (source instanceof VideoSource) {
            ((VideoSource) source).open(surface);
        } else if (source instanceof TrackSource) {
            decode((TrackSource) source, surface);
        } else if (source instanceof PhotoSource) {
            bitmapLoader.load((PhotoSource) source);
        }
    }

    private void decode(TrackSource source, Surface surface) {
        try {
            if (decoder == null || decoderWidth != source.width || decoderHeight != source.height) {
                releaseDecoder();
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                decoder.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, source.width, source.height),
                        surface, null, 0);
                decoder.start();
                decoderWidth = source.width;
                decoderHeight = source.height;
            }
            int input = decoder.dequeueInputBuffer(INPUT_TIMEOUT_US);
            if (input >= 0) {
                ByteBuffer buffer = decoder.getInputBuffer(input);
                buffer.clear();
                buffer.put(source.frame.data);
                long ptsUs = source.frameRate > 0 ? queuedFrames * 1000000L / source.frameRate : 0;
                decoder.queueInputBuffer(input, 0, source.frame.data.length, ptsUs, 0);
                queuedFrames++;
            } else {
                Logger.log(TAG, "decoder busy, frame dropped", 2);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int output = decoder.dequeueOutputBuffer(info, 0);
                if (output >= 0) {
                    decoder.releaseOutputBuffer(output, true);
                    if (source.sourceListener != null) {
                        source.sourceListener.onIndexChanged(++shownFrames);
                    }
                } else if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = decoder.getOutputFormat();
                    if (source.sourceListener != null) {
                        source.sourceListener.onVideoSizeChanged(format.getInteger(MediaFormat.KEY_WIDTH),
                                format.getInteger(MediaFormat.KEY_HEIGHT));
                    }
                } else if (output != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    break;
                }
            }
        } catch (IOException | IllegalStateException e) {
            Logger.log(TAG, "decode fail: " + e, 1);
            releaseDecoder();
        }
    }

    private void releaseDecoder() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (IllegalStateException e) {
                Logger.log(TAG, "decoder stop: " + e, 2);
            }
            decoder.release();
            decoder = null;
        }
        queuedFrames = 0;
        shownFrames = 0;
    }

    /**
     * Stops the current video or stream; nothing is current afterwards.
     */
    public void stopCurrent() {
        PlaySource source = currentSource;
        if (source instanceof VideoSource) {
            ((VideoSource) source).close();
        }
        releaseDecoder();
        currentSource = null;
    }

    /**
     * Also drops photos still being decoded. The manager can be used again afterwards.
     */
    public void release() {
        stopCurrent();
        targetSource = null;
        bitmapLoader.release();
        bitmapLoader = new BitmapLoader(context);
    }
}
