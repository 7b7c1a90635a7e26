/*
 * Cuts the sources on a new thread per call: the public convert turns seconds into microseconds,
 * the private convert opens each source in turn and hands one track at a time to copyTrack, and
 * copyTrack writes the in-range samples. Each source's samples are shifted by the end time of the
 * sources before it, so later files continue the first one's timeline.
 */
package GeneralFunction.mp4mux;

import GeneralFunction.Logger;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Cuts local MP4 files without re-encoding: the sources are read one after the other with
 * MediaExtractor, and the samples of every track from delay to delay + length seconds of that
 * joined timeline are written with MediaMuxer. A track starts at its first sync sample in the
 * range. The listener hears 0, or -4 when a file can't be read or written, on a worker thread.
 */
public class Converter {

    public interface ConvertListener {
        void onResult(int result);
    }

    private void log(String msg, int level) {
        Logger.log("Converter", msg, level);
    }

    public void convert(final ArrayList<String> sources, final String target, final ConvertListener listener,
                        final int delay, final int length) {
        new Thread("Converter") {
            @Override
            public void run() {
                // Seconds become microseconds through the long constant; for delay 5 and length 10
                // the range is 5,000,000 to 15,000,000 us.
                int result = convert(sources, target, delay * 1000000L, (delay + length) * 1000000L);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.start();
    }

    private int convert(ArrayList<String> sources, String target, long startUs, long endUs) {
        MediaMuxer muxer = null;
        int result = 0;
        try {
            muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = null;
            long offsetUs = 0;
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            for (String source : sources) {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(source);
                // Tracks and their formats come only from the first source, and the muxer must
                // have all its tracks before start. A later source with fewer tracks copies only
                // the ones it has, and its extra tracks are skipped.
                if (tracks == null) {
                    tracks = new int[extractor.getTrackCount()];
                    for (int i = 0; i < tracks.length; i++) {
                        tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
                    }
                    muxer.start();
                }
                long lastUs = 0;
                for (int i = 0; i < tracks.length && i < extractor.getTrackCount(); i++) {
                    extractor.selectTrack(i);
                    lastUs = Math.max(lastUs, copyTrack(extractor, muxer, tracks[i], buffer, offsetUs, startUs, endUs));
                    extractor.unselectTrack(i);
                }
                extractor.release();
                // The longest track's end time moves the next source's samples past this one; a
                // file whose tracks end near 10 s puts the next file's first sample near
                // 10,000,000 us.
                offsetUs += lastUs;
            }
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            log("convert failed: " + e, 0);
            result = -4;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        // The partly written output is deleted whenever anything failed.
        if (result != 0) {
            new File(target).delete();
        }
        return result;
    }

    /** Copies one selected track's samples in range; returns the time just past its last sample. */
    private long copyTrack(MediaExtractor extractor, MediaMuxer muxer, int track, ByteBuffer buffer,
                           long offsetUs, long startUs, long endUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean started = false;
        long lastUs = 0;
        long stepUs = 0;
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            long timeUs = extractor.getSampleTime() + offsetUs;
            // stepUs keeps the gap between the last two samples read, so the returned time adds
            // one more sample's length: samples at 0, 33,333 and 66,666 us return 99,999.
            stepUs = timeUs - offsetUs - lastUs;
            lastUs = timeUs - offsetUs;
            boolean sync = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
            if (timeUs >= endUs) {
                break;
            }
            // A track is written only from its first sync sample at or after startUs, so its
            // output begins with a key frame. Once started, every later sample before endUs
            // follows, with times rebased so the cut starts at 0.
            if (timeUs >= startUs && (started || sync)) {
                started = true;
                info.set(0, size, timeUs - startUs, sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(track, buffer, info);
            }
            extractor.advance();
        }
        return lastUs + stepUs;
    }
}
