package ui_Controller.UI_Gallery.UI_EditorGallery.UI_VideoCut.View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.TextureView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.mp4mux.MuxFacadeTest;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.player.source.type.TrackSource;
import GeneralFunction.storage.VideoRecord;
import ability.events.wifi.control.ConnectionStatus;
import ability.message.RemoteMessages.Response;
import ability.message.status.BleConnectRequest;
import ui_Controller.settings.CameraSession;
import app.ble.device.model.BleDevice;
import ability.message.status.BleInitRequest;
import ability.message.status.BleScanStartRequest;
import app.ability.AbilityInterface;
import app.wifi.control.WifiXmlKeepAlive;
import camera.StandInCamera;
import com.medion.panorama360.R;
import ui_Controller.connection.FileJobs;
import ui_Controller.UI_Gallery.controller.scrollbar.TimeScrollBar;
import ui_Controller.config.PathConfig;
import ui_Controller.manager.MessageManager;

/**
 * The video cut screen: a camera video plays from the stand-in camera and its cut comes back from
 * the camera, muxed into an MP4; a phone video is cut on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class UI_VideoCutControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Response> responses = new LinkedBlockingQueue<>();
    private final List<EventMessage> events = new CopyOnWriteArrayList<>();
    private StandInCamera camera;
    private AbilityInterface ability;
    private ActivityController<UI_VideoCutController> controller;
    private UI_VideoCutController screen;

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0);
        app.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit().putInt("port", camera.getPort()).commit();
        // Earlier tests' Applications stay on the bus and would hand every event to the manager again.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object old : ((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet().toArray()) {
            if (old instanceof Application && old != app) EventBusHelper.unregister(old);
        }
        Field mainPoster = EventBus.class.getDeclaredField("mainThreadPoster");
        mainPoster.setAccessible(true);
        Field active = Class.forName("org.greenrobot.eventbus.HandlerPoster").getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.set(mainPoster.get(EventBus.getDefault()), false);
        // The camera link of this test: its responses go to the app's manager, as UI_ModeMain sets it up.
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConnectionStatus.getInstance().setWfdConnected(false);
        final MessageManager manager = MessageManager.getInstance(app);
        ability = AbilityInterface.initialize(app, response -> {
            manager.handleResponse(response);
            responses.add(response);
        });
        linkUp();
        EventBusHelper.register(this);

    }

    /** Opens the screen on a 10 s video of the camera (category 0) or the phone (1). */
    private void open(long category, String path) {
        FileJobs.awaitIdle();
        DatabaseAPI db = DatabaseAPI.getInstance();
        db.initialDB(app);
        db.deleteByGallery(category);
        VideoRecord video = new VideoRecord(category, 6, 1699963200000L, 1699963200000L, 10, 720, 1440, (short) 0,
                path, 10_000_000, 1);
        db.add(video.getFileDate(), video.getMediaFile(), video.getGroup());
        Intent intent = new Intent(app, UI_VideoCutController.class).putExtra("groupIndex", db.getLastGroupIndex());
        controller = Robolectric.buildActivity(UI_VideoCutController.class, intent);
        screen = controller.setup().get();
    }

    private static final String CAMERA_VIDEO = "\\DCIM\\100MEDIA\\VID_0002.MP4";

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        EventBusHelper.unregister(this);
        camera.close();
        long end = System.currentTimeMillis() + 5000;
        while (WifiXmlKeepAlive.getInstance() != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private Response await(int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Response r;
        while ((r = responses.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (r.getMessageId() == id) return r;
        }
        throw new AssertionError("no response 0x" + Integer.toHexString(id));
    }

    /** BLE, the info exchange and Wi-Fi Direct, as the connection screen brings them up. */
    private void linkUp() throws Exception {
        ability.sendMessage(new BleInitRequest());
        await(289);
        ability.sendMessage(new BleScanStartRequest().setActive(true));
        await(292);
        // The camera chosen, as the pair screen does; the connection manager takes the link on from
        // the BLE connect to Wi-Fi Direct and reads the camera's settings.
        BleDevice device = new BleDevice();
        device.address = StandInCamera.ADDRESS;
        device.info.host = "127.0.0.1";
        device.info.port = camera.getPort();
        CameraSession.getInstance().setDevice(device);
        ability.sendMessage(new BleConnectRequest(StandInCamera.ADDRESS));
        await(357);
        await(8704);
        assertTrue(ability.isWifiOrWfdConnected());
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static TimeScrollBar findBar(View view) {
        if (view instanceof TimeScrollBar) return (TimeScrollBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimeScrollBar bar = findBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }

    private EventMessage posted(int code) {
        for (EventMessage e : events) if (e.getCode() == code) return e;
        return null;
    }

    /** Drags the range bar's end handle from the end (10 s) to the middle and saves. */
    private VideoRecord cutToTheFirstFiveSeconds() throws Exception {
        waitFor("the range bar", () -> findBar(screen.getWindow().getDecorView()) != null
                && findBar(screen.getWindow().getDecorView()).getWidth() > 0);
        TimeScrollBar bar = findBar(screen.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, bar.getWidth() - 1}, {MotionEvent.ACTION_MOVE, bar.getWidth() / 2},
                {MotionEvent.ACTION_UP, bar.getWidth() / 2}}) {
            MotionEvent event = MotionEvent.obtain(t, t, step[0], step[1], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(5, screen.getEndTime());
        screen.findViewById(R.id.IV_VideoCut_Save).performClick();
        waitFor("the cut saved", () -> posted(13057) != null);
        VideoRecord record = (VideoRecord) posted(13057).getPayload();
        assertEquals(5, record.getMediaFile().getDuration());
        return record;
    }

    @Test
    @Config(shadows = MuxFacadeTest.ShadowIndexExtractor.class)
    public void cuttingAPhoneVideoWritesTheChosenSeconds() throws Exception {
        File source = new File(PathConfig.downloadPath, "VID_0003.MP4");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), new byte[1000]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        open(1, source.getPath());
        // The player's view hands over its surface, as a shown TextureView does.
        TextureView view = (TextureView) ((ViewGroup) screen.findViewById(R.id.FL_Player)).getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 32);
        VideoRecord record = cutToTheFirstFiveSeconds();
        // The source's samples are their own index, 30 a second; the muxer wrote them bare.
        ByteBuffer written = ByteBuffer.wrap(Files.readAllBytes(new File(record.getMediaFile().getPath()).toPath()));
        assertEquals(150 * 2, written.remaining());
        for (int i = 0; i < 150; i++) {
            assertEquals(i, written.getShort());
        }
    }

    @Test
    public void playingACameraVideoStreamsItsFramesIntoThePlayer() throws Exception {
        open(0, CAMERA_VIDEO);
        Object sources = field(field(screen, "player"), "mediaSourceManager");
        waitFor("a frame from the camera", () -> {
            try {
                return sources.getClass().getMethod("getTargetSource").invoke(sources) instanceof TrackSource;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        TrackSource frame = (TrackSource) sources.getClass().getMethod("getTargetSource").invoke(sources);
        assertEquals(1440, frame.width);
        // One of the NAL units of the camera's sample stream.
        String stream = new String(Files.readAllBytes(new File("stubs/camera/media/liveview.h264").toPath()), "ISO-8859-1");
        assertTrue(stream.contains(new String(frame.frame.data, "ISO-8859-1")));
        assertTrue(camera.isStreaming());
    }

    @Test
    public void theEndHandleStopsOneSecondAfterTheStart() throws Exception {
        open(0, CAMERA_VIDEO);
        waitFor("the range bar", () -> findBar(screen.getWindow().getDecorView()) != null
                && findBar(screen.getWindow().getDecorView()).getWidth() > 0);
        TimeScrollBar bar = findBar(screen.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, bar.getWidth() - 1}, {MotionEvent.ACTION_MOVE, 0}}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1], bar.getHeight() / 2f, 0));
        }
        assertEquals(0, screen.getStartTime());
        assertEquals(1, screen.getEndTime());
    }

    @Test
    public void cuttingACameraVideoMuxesWhatTheCameraSendsIntoAnMp4() throws Exception {
        open(0, CAMERA_VIDEO);
        VideoRecord record = cutToTheFirstFiveSeconds();
        byte[] mp4 = Files.readAllBytes(new File(record.getMediaFile().getPath()).toPath());
        // Robolectric's MediaMuxer writes the samples bare, in the camera file's order: first the
        // first slice of the sample stream, without its start code.
        byte[] stream = Files.readAllBytes(new File("stubs/camera/media/liveview.h264").toPath());
        int start = 0;
        while (!(stream[start] == 0 && stream[start + 1] == 0 && stream[start + 2] == 1
                && ((stream[start + 3] & 0x1F) == 1 || (stream[start + 3] & 0x1F) == 5))) start++;
        start += 3;
        int next = start;
        while (!(stream[next] == 0 && stream[next + 1] == 0 && (stream[next + 2] == 1 || stream[next + 2] == 0))) next++;
        assertArrayEquals(Arrays.copyOfRange(stream, start, next), Arrays.copyOf(mp4, next - start));
    }
}
