/*
 * Decodes AAC frames that carry ADTS headers and plays the PCM through an AudioTrack. The first
 * play call builds the decoder and track from that frame's header; if that fails, both are
 * released and later frames are skipped. Each play call queues one frame and drains whatever
 * output is ready.
 */
package GeneralFunction.media.playback;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import GeneralFunction.track.TrackFrame;

/**
 * Plays the AAC (ADTS) audio frames of a camera video that streams to the app: each frame is
 * decoded with MediaCodec and the PCM written to an AudioTrack.
 */
public class AudioPlayer {
    private MediaCodec decoder;
    private AudioTrack track;
    private boolean autoPlay = false;
    /**
     * Set before open runs, so a failed open is never retried.
     */
    private boolean opened = false;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public void init() {
        // The decoder and the track open on the first frame, in the format its ADTS header gives.
    }

    /**
     * Sampling rates by the four-bit ADTS frequency index; indexes 13 to 15 fall outside and
     * throw, which open catches.
     */
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private void open(byte[] adts) {
        try {
            // Example: byte 2 of 0x50 gives (0x50 >> 2) & 0xF = 4, so 44100 Hz.
            int rate = RATES[(adts[2] >> 2) & 0xF];
            // The channel count spans the low bit of byte 2 and the top two bits of byte 3; the &
            // 3 drops the sign bits a negative byte brings, so 0x80 still gives 2.
            int channels = (adts[2] & 1) << 2 | (adts[3] >> 6) & 3;
            int mask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            decoder.configure(format, null, null, 0);
            decoder.start();
            // The track buffer is the platform minimum, but never below 4096 bytes.
            int size = AudioTrack.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(rate)
                            .setChannelMask(mask)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                    .setBufferSizeInBytes(Math.max(size, 4096)).build();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Decodes one frame and plays what comes out; play starts the track when auto-play is off. */
    public void play(TrackFrame frame, boolean play) {
        if (!opened) {
            opened = true;
            open(frame.data);
        }
        if (decoder == null || track == null) return;
        if ((play || autoPlay) && track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) track.play();
        // Waits up to 10 ms for an input buffer; without one the frame is dropped, though ready
        // output is still drained.
        int in = decoder.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer buffer = decoder.getInputBuffer(in);
            buffer.clear();
            buffer.put(frame.data);
            decoder.queueInputBuffer(in, 0, frame.data.length, 0, 0);
        }
        int out;
        // A zero timeout takes only output already ready; any negative status, such as a format
        // change, ends the loop.
        while ((out = decoder.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer pcm = decoder.getOutputBuffer(out);
            byte[] bytes = new byte[info.size];
            pcm.get(bytes);
            track.write(bytes, 0, bytes.length);
            decoder.releaseOutputBuffer(out, false);
        }
    }

    public void release() {
        if (decoder != null) {
            decoder.release();
            // Nulled so play's null check stops decoding after release.
            decoder = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
