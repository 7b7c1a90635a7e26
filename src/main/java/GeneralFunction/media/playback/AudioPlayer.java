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
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public void init() {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            decoder.configure(format, null, null, 0);
            decoder.start();
            int size = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(48000)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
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
        if (decoder == null || track == null) return;
        if ((play || autoPlay) && track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) track.play();
        int in = decoder.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer buffer = decoder.getInputBuffer(in);
            buffer.clear();
            buffer.put(frame.data);
            decoder.queueInputBuffer(in, 0, frame.data.length, 0, 0);
        }
        int out;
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
            decoder = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
