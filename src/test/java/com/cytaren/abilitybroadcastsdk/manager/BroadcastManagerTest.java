package com.cytaren.abilitybroadcastsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg.FfmpegConfig;
import com.cytaren.abilitybroadcastsdk.api.callback.listener.ToggleListener;
import com.cytaren.abilitybroadcastsdk.util.PacketBuffer;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platforms.LivePlatforms;

@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {

    static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x64, 0x00, 0x28, (byte) 0xac, (byte) 0xb4, 0x02, (byte) 0xd0, 0x2d,
            (byte) 0xc8, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0xb0};

    /** A live-view frame: SPS/PPS and an IDR slice for a key frame, else a P slice, each with a marked body. */
    static byte[] frame(int i) {
        byte[] slice = new byte[40];
        slice[3] = 1;
        slice[4] = (byte) (i == 0 ? 0x65 : 0x41);
        Arrays.fill(slice, 5, slice.length, (byte) (0x10 + i));
        if (i > 0) {
            return slice;
        }
        byte[] key = Arrays.copyOf(SPS_PPS, SPS_PPS.length + slice.length);
        System.arraycopy(slice, 0, key, SPS_PPS.length, slice.length);
        return key;
    }

    /** Counts the FLV video tags that carry frames (AVC NALU packets). */
    static int videoFrames(byte[] flv) {
        int count = 0;
        for (int at = 13; at + 11 <= flv.length; ) {
            int size = (flv[at + 1] & 0xff) << 16 | (flv[at + 2] & 0xff) << 8 | flv[at + 3] & 0xff;
            if (flv[at] == 9 && at + 12 < flv.length && flv[at + 12] == 1) {
                count++;
            }
            at += 11 + size + 4;
        }
        return count;
    }

    @Test
    public void appModeStreamsLiveViewFramesToTheReceiver() throws Exception {
        try (LivePlatforms platforms = new LivePlatforms()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            BroadcastManager manager = new BroadcastManager(activity);
            final CountDownLatch started = new CountDownLatch(1);
            final CountDownLatch stopped = new CountDownLatch(1);
            final AtomicInteger written = new AtomicInteger();
            final boolean[] ok = new boolean[1];
            FfmpegConfig config = new FfmpegConfig();
            config.setWidth(1440);
            config.setHeight(720);
            config.setHeader(SPS_PPS);
            config.setHeaderLength(22);
            config.setVideoBitrate(6291456);
            config.setAudioSampleRate(48000);
            config.setOutputPath("http://127.0.0.1:" + platforms.getPort() + "/live/app");
            manager.startFfmpeg(new ToggleListener() {
                @Override
                public void onEnabled(boolean result) {
                    ok[0] = result;
                    started.countDown();
                }

                @Override
                public void onEnabledWithCode(boolean result, int info) {
                    if (result) {
                        written.incrementAndGet();
                    }
                }

                @Override
                public void onDisabled(boolean result) {
                    stopped.countDown();
                }

                @Override
                public void onDisabledWithCode(boolean result, int info) {
                }
            }, config);
            assertTrue(started.await(5, TimeUnit.SECONDS));
            assertTrue("the stream opens", ok[0]);
            for (int i = 0; i < 10; i++) {
                manager.sendVideoFrame(new PacketBuffer(frame(i)), i * 33);
            }
            for (int i = 0; i < 100 && written.get() < 10; i++) {
                Thread.sleep(20);
            }
            manager.stopFfmpeg();
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
            assertEquals(10, written.get());

            byte[] flv = platforms.received("app");
            for (int i = 0; i < 50 && videoFrames(flv) < 10; i++) {
                Thread.sleep(20);
                flv = platforms.received("app");
            }
            assertEquals("FLV", new String(flv, 0, 3, "US-ASCII"));
            assertEquals(10, videoFrames(flv));
        }
    }
}
