/*
 * Drives MultiMediaPlayer inside an activity and reads its private frame renderer, GL handler,
 * camera renderer and object tracker by reflection. This checks what the player shows and how
 * touch moves its camera. setUp hands the TextureView a surface and waits for the renderer to
 * start; tearDown releases the player, quits the tracker and releases the GL handler. Since work
 * runs on other threads, every check goes through waitFor, which polls while advancing the main
 * looper. frameAvailable posts frame notices to the GL thread, while touch and pinch send timed
 * MotionEvents to the view.
 */
package GeneralFunction.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.cytaren.gllib.render.texture.FrameTexture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.Callable;

import GeneralFunction.interaction.MatrixTouchController;
import GeneralFunction.interaction.ObjectTracker;
import GeneralFunction.player.GlHandler;
import GeneralFunction.player.source.SourceLoader;
import GeneralFunction.player.source.type.PhotoSource;
import GeneralFunction.player.source.type.TrackSource;
import GeneralFunction.track.TrackFrame;
import ThirdParty.OpenCV.OpenCVFunc;

/**
 * The 360 player in an activity: its surface is handed over as TextureView would, the GL thread
 * runs (GL and EGL are Robolectric's no-op shadows) and decoded frames are announced the way the
 * SurfaceTexture would.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiMediaPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MultiMediaPlayer player;
    private TextureView view;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        player = new MultiMediaPlayer(root);
        // The player's TextureView is expected as the root's first child; the cast fails
        // otherwise.
        view = (TextureView) root.getChildAt(0);
        // Runs whatever the constructor posted to the main looper before the surface is handed
        // over.
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the listener directly with the view's current size, as TextureView would once its
        // surface exists.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        // The renderer field is filled in asynchronously, so it is null-checked before isStarted
        // is called.
        waitFor(() -> renderer() != null && renderer().isStarted());
    }

    @After
    public void tearDown() throws Exception {
        // The player is released first, then the tracker and GL handler it used, which are read
        // from its fields.
        player.release();
        ((ObjectTracker) field(player, "objectTracker")).quit();
        ((GlHandler) field(player, "glHandler")).release();
    }

    @Test
    public void showsPhotoThenVideoThenH264Frames() throws Exception {
        File photo = tmp.newFile("photo.jpg");
        // Writes a black 64 by 32 JPEG from a zeroed direct buffer of 4 bytes per pixel.
        assertTrue(new OpenCVFunc().saveImageBufferToJPG(photo.getPath(), ByteBuffer.allocateDirect(64 * 32 * 4), 64, 32, 90));
        // One-element array, so that the anonymous callback can write a flag that the lambda below
        // reads.
        final boolean[] photoShown = {false};
        player.setPhotoSource(photo.getPath(), new PhotoSource.VideoLoadCallback() {
            @Override
            public void onLoadFinished(int sourceId, boolean success) {
                photoShown[0] = success;
            }
        });
        // Waits for both the callback and the renderer, which must report the photo's width.
        waitFor(() -> photoShown[0] && renderer().frameWidth == 64);
        // The renderer reports mode 0 for the photo and 1 once a video plays.
        assertEquals(0, renderer().mode);
        assertEquals(32, renderer().frameHeight);
        assertEquals(90, renderer().fov, 0);

        Controller controller = playVideo();
        assertEquals(1, renderer().mode);
        // 5000 ms is the duration that playVideo registers for the file with ShadowMediaPlayer.
        assertEquals(5000, controller.player.getDuration());

        final int[] shownIndex = {0};
        byte[] frame = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00};
        // The same bytes are queued three times, and the wait below expects the callback to have
        // reported index 3.
        for (int i = 0; i < 3; i++) {
            player.setTrackSource(new TrackFrame(frame), 1440, 720, 30, 0, null, new TrackSource.TrackSourceCallback() {
                @Override
                public void onTrackIndex(int index) {
                    shownIndex[0] = index;
                }
            });
        }
        // Each poll posts another frame notice before checking size and index.
        waitFor(() -> {
            frameAvailable();
            return renderer().frameWidth == 1440 && renderer().frameHeight == 720 && shownIndex[0] == 3;
        });
        assertEquals(1, renderer().mode);
    }

    @Test
    public void dragFlingPinchAndDoubleTapMoveTheCamera() throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t + 20, MotionEvent.ACTION_MOVE, 200, 100);
        touch(t + 40, MotionEvent.ACTION_UP, 200, 100);
        // A 100-pixel horizontal drag leaves xAxis at 10 here.
        assertEquals(10, pose().xAxis, 0.01);

        t = SystemClock.uptimeMillis();
        // Five samples 10 ms apart, each 40 px further right, then a release 200 px from the
        // start: a fast swipe whose motion must go on after the finger lifts.
        for (int i = 0; i <= 4; i++) {
            touch(t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50 + 40 * i, 150);
        }
        float beforeFling = pose().xAxis;
        touch(t + 50, MotionEvent.ACTION_UP, 250, 150);
        // Advances the main looper clock by 1.2 s. assertNotEquals with delta 1 fails unless xAxis
        // moved by more than 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNotEquals(beforeFling, pose().xAxis, 1);

        MatrixTouchController touch = (MatrixTouchController) field(player, "cameraRenderer");
        t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 120, 120);
        touch(t + 50, MotionEvent.ACTION_UP, 120, 120);
        touch(t + 150, MotionEvent.ACTION_DOWN, 120, 120);
        touch(t + 200, MotionEvent.ACTION_UP, 120, 120);
        // Two taps 100 ms apart at one spot form a double tap, which must set the scale to 2.
        assertEquals(2, touch.getScale(), 0);

        float focal = pose().focalLength;
        t = SystemClock.uptimeMillis();
        // The first finger is at x 100 and a second is added at x 200. Each move spreads them 15
        // px further apart on each side, up to 40 and 260, which is 220 px apart; the focal length
        // must then be smaller.
        touch(t, MotionEvent.ACTION_DOWN, 100, 150);
        pinch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        for (int i = 1; i <= 4; i++) {
            pinch(t + 10 + 10 * i, MotionEvent.ACTION_MOVE, 100 - 15 * i, 200 + 15 * i);
        }
        touch(t + 80, MotionEvent.ACTION_UP, 40, 150);
        assertTrue(pose().focalLength < focal);

    }

    @Test
    public void longPressOnVideoTracksTheObjectAndTurnsTheCamera() throws Exception {
        playVideo();
        // Puts a Scene in place of the player's textureView field, so the tracker reads the
        // synthetic picture. It is laid out to the real view's size.
        Scene scene = new Scene(view.getContext());
        Field textureView = MultiMediaPlayer.class.getDeclaredField("textureView");
        textureView.setAccessible(true);
        textureView.set(player, scene);
        scene.layout(0, 0, view.getWidth(), view.getHeight());

        long t = SystemClock.uptimeMillis();
        // A 1 s press at the centre, with the looper advanced in between, makes a long press.
        touch(t, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(t + 1000, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
        final float start = pose().xAxis;
        final ObjectTracker tracker = (ObjectTracker) field(player, "objectTracker");
        waitFor(() -> {
            frameAvailable();
            // Tracking must be on, more than two pictures handed out, and xAxis moved by over 0.1,
            // while the square sits 4 px right of centre after the first picture.
            return tracker.isTracking() && scene.frames > 2 && Math.abs(pose().xAxis - start) > 0.1;
        });
    }

    /**
     * The picture the tracker is given: a bright square on black, at the centre in the first frame
     * and 4 pixels to the right in every later one.
     */
    private static class Scene extends TextureView {
        /**
         * Counts pictures handed out; volatile because the waiting test thread reads it.
         */
        volatile int frames = 0;

        Scene(Context context) {
            super(context);
        }

        @Override
        public Bitmap getBitmap(int width, int height) {
            int[] pixels = new int[width * height];
            // An 8 by 8 white square: for width 100 the first call fills x 46 to 53, and every
            // later call fills x 50 to 57.
            int cx = width / 2 + (frames++ == 0 ? 0 : 4);
            for (int y = height / 2 - 4; y < height / 2 + 4; y++) {
                for (int x = cx - 4; x < cx + 4; x++) {
                    pixels[y * width + x] = Color.WHITE;
                }
            }
            // A bitmap made from a pixel array is immutable, so it is copied with the mutable flag
            // set.
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /**
     * Receives the video player handle and the prepared signal from SourceLoader; playVideo waits
     * until both are set.
     */
    private static class Controller implements SourceLoader.PlayerListener {
        SourceLoader.Player player;
        boolean prepared;

        @Override
        public void setPlayer(SourceLoader.Player player) {
            this.player = player;
        }

        @Override
        public void onMediaPrepared() {
            prepared = true;
        }
    }

    private Controller playVideo() throws Exception {
        File video = tmp.newFile("video.mp4");
        // Registers the path with ShadowMediaPlayer with a 5000 ms duration and no preparation
        // delay, so the empty file can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Controller controller = new Controller();
        player.setVideoSource(video.getPath(), false, false, controller);
        waitFor(() -> controller.prepared && controller.player != null);
        // Posts a frame notice before waiting for the renderer to report mode 1 and be
        // initialised.
        frameAvailable();
        waitFor(() -> renderer().mode == 1 && renderer().isInitialized());
        return controller;
    }

    private void touch(long time, int action, float x, float y) {
        // Single-pointer event whose down time and event time are both time.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void pinch(long time, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].y = 150;
        }
        coords[0].x = x0;
        coords[1].x = x1;
        // Two-pointer event. For a second finger the caller's action carries pointer index 1. Both
        // fingers stay at y 150, so only x spreads.
        MotionEvent event = MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private RotationCamera.CameraPose pose() {
        return (RotationCamera.CameraPose) player.getCameraParameter();
    }

    private FrameRenderer renderer() throws Exception {
        return (FrameRenderer) field(player, "frameRenderer");
    }

    /**
     * Tells the player, on its GL thread, that the decoder put a new frame into its surface.
     */
    private void frameAvailable() throws Exception {
        // Looked up on each call because the renderer only exists after setUp and belongs to the
        // player.
        final FrameTexture texture = (FrameTexture) field(renderer(), "frameTexture");
        ((GlHandler) field(player, "glHandler")).post(() -> texture.onFrameAvailable(texture.getSurfaceTexture()), 0);
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Polls for about 5 s of wall time. Each round advances the main looper clock by 16 ms, about
     * one 60 Hz frame, and sleeps 10 ms so other threads progress. A timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
    }
}
