/*
 * Robolectric tests of MuxFacade.convert, which cuts a time range from a video and reports an
 * integer result code through a callback. Under the shadow extractor each 2-byte sample holds its
 * own index, so the output's bytes show which samples the cut kept. The convert helper waits up to
 * 5 s for the code and returns -100 on a timeout. One test cuts seconds 2 to 5; the other names a
 * missing source and expects code -4 and no target file.
 */
package GeneralFunction.mp4mux;

import static org.junit.Assert.assertEquals;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Cutting a phone video (MuxFacade.convert through Converter). Robolectric's MediaExtractor has no
 * sample times and its MediaMuxer writes the bare sample bytes, so the source here is a 10 s,
 * 30 fps track whose samples are their own index, given out by the extractor shadow below; the
 * output then lists exactly the samples the cut kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MuxFacadeTest.ShadowIndexExtractor.class)
public class MuxFacadeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Implements(MediaExtractor.class)
    public static class ShadowIndexExtractor {
        /**
         * Current sample index: selectTrack resets it and advance moves it on.
         */
        private int index = 0;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            // Only existence is checked, so the empty temp file can serve as the source while a
            // missing path throws.
            if (!new File(path).exists()) throw new IOException(path);
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int track) {
            return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1440, 720);
        }

        @Implementation
        protected void selectTrack(int track) {
            index = 0;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Past the last sample it returns -1, MediaExtractor's end-of-stream value.
            if (index >= 300) return -1;
            // Absolute putShort writes the index big-endian at the offset without moving the
            // buffer position; 2 is the sample size.
            buffer.putShort(offset, (short) index);
            return 2;
        }

        @Implementation
        protected long getSampleTime() {
            // Microseconds at 30 fps: sample 60 is 2000000 and sample 149 is 4966666.
            return index * 1000000L / 30;
        }

        /** A key frame every second, at samples 0, 30, 60... */
        @Implementation
        protected int getSampleFlags() {
            return index % 30 == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        @Implementation
        protected boolean advance() {
            // Pre-increment: advancing from 299 reaches 300 and returns false, after which
            // readSampleData returns -1.
            return ++index < 300;
        }
    }

    private int convert(String source, String target, int start, int length) throws InterruptedException {
        ArrayBlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        new MuxFacade().convert(source, target, start, length, result::add);
        Integer code = result.poll(5, TimeUnit.SECONDS);
        // -100 marks a timeout, distinct from the codes 0 and -4 the tests expect.
        return code == null ? -100 : code;
    }

    @Test
    public void cutKeepsTheChosenSecondsFromAKeyFrame() throws Exception {
        File source = tmp.newFile("source.mp4");
        File target = new File(tmp.getRoot(), "cut.mp4");
        // The expected code 0 marks success; start and length are whole seconds.
        assertEquals(0, convert(source.getPath(), target.getPath(), 2, 3));

        ByteBuffer written = ByteBuffer.wrap(Files.readAllBytes(target.toPath()));
        // 2 s to 5 s: samples 60..149, 3 s at 30 fps.
        assertEquals(90 * 2, written.remaining());
        // getShort reads big-endian, like the shadow's putShort. The run starts at sample 60, a
        // key frame since 60 % 30 is 0, so nothing earlier is needed.
        for (int i = 60; i < 150; i++) {
            assertEquals(i, written.getShort());
        }
    }

    @Test
    public void aMissingSourceFailsAndLeavesNoFile() throws Exception {
        File target = new File(tmp.getRoot(), "cut.mp4");
        assertEquals(-4, convert(new File(tmp.getRoot(), "none.mp4").getPath(), target.getPath(), 0, 1));
        // A failed open must not leave a target file behind.
        assertEquals(false, target.exists());
    }
}
