/*
 * Runs the video cut screen and the single viewer against a StandInCamera reached over a loopback
 * socket. setUp points the camera_link preference at the camera's port and unregisters stale
 * Application subscribers. It then resets the AbilityInterface singleton and brings the link up
 * through BLE init, scan and connect until Wi-Fi or Wi-Fi Direct reports connected. Every response
 * goes first to the app's MessageManager and then to a queue the test polls. The test also
 * subscribes itself to the bus and records each EventMessage, so tests can wait on the codes the
 * screens post, such as the saved-cut event whose payload is the new record. tearDown destroys any
 * opened activities, closes the camera and waits for the keep-alive singleton to clear.
 */
package ui_Controller.UI_Gallery.UI_EditorGallery.UI_VideoCut.View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.TextureView;

import org.greenrobot.eventbus.EventBus;
import org.jcodec.common.SeekableDemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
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
import GeneralFunction.player.source.MediaSourceManager;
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
import ui_Controller.UI_Gallery.UI_SingleGallery.UI_SingleGalleryController;
import ui_Controller.UI_Gallery.controller.scrollbar.TimeScrollBar;
import ui_Controller.config.PathConfig;
import ui_Controller.manager.MessageManager;

/**
 * The video cut screen: a camera video plays from the stand-in camera in the single viewer, with
 * its sound, and its cut, reached from the viewer's Cut key, comes back from the camera, muxed into
 * an MP4; a phone video is cut on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class UI_VideoCutControllerTest {
    /**
     * The test's own Application; subscribers registered by any other Application object are taken
     * off the default bus in setUp.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every camera response in arrival order; await drains it and drops responses until the wanted
     * id turns up.
     */
    private final LinkedBlockingQueue<Response> responses = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write, so posted() can iterate while onEvent appends from whichever thread posts the
     * event.
     */
    private final List<EventMessage> events = new CopyOnWriteArrayList<>();
    private StandInCamera camera;
    private AbilityInterface ability;
    private ActivityController<UI_VideoCutController> controller;
    private ActivityController<UI_SingleGalleryController> viewer;
    private UI_VideoCutController screen;

    /**
     * No thread mode is given, so EventBus delivers on the posting thread and the event is
     * recorded there.
     */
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
        // toArray copies the keys first, so unregistering inside the loop does not change the map
        // being iterated.
        for (Object old : ((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet().toArray()) {
            if (old instanceof Application && old != app) EventBusHelper.unregister(old);
        }
        Field mainPoster = EventBus.class.getDeclaredField("mainThreadPoster");
        mainPoster.setAccessible(true);
        Field active = Class.forName("org.greenrobot.eventbus.HandlerPoster").getDeclaredField("handlerActive");
        active.setAccessible(true);
        // While handlerActive is true, EventBus's HandlerPoster queues events without sending a
        // new handler message, so a flag left set by an earlier test's looper would hold
        // main-thread events back; clearing it lets the next post start delivery.
        active.set(mainPoster.get(EventBus.getDefault()), false);
        // The camera link of this test: its responses go to the app's manager, as UI_ModeMain sets it up.
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static instance, so initialize below starts with no interface in place.
        instance.set(null, null);
        ConnectionStatus.getInstance().setWfdConnected(false);
        final MessageManager manager = MessageManager.getInstance(app);
        // The manager handles each response before the queue gets it, so when await returns the
        // manager has already seen that response.
        ability = AbilityInterface.initialize(app, response -> {
            manager.handleResponse(response);
            responses.add(response);
        });
        // The link comes up before this test registers on the bus, so events posted during link-up
        // are never recorded in events.
        linkUp();
        EventBusHelper.register(this);

    }

    /** Opens the screen on a 10 s video of the phone (category 1). */
    private void open(long category, String path) {
        // Same order as in the other helpers: pending file jobs finish before the category is
        // cleared.
        FileJobs.awaitIdle();
        DatabaseAPI db = DatabaseAPI.getInstance();
        db.initialDB(app);
        // Clearing the category leaves the new record as its latest group, so getLastGroupIndex
        // names that record's group for the intent.
        db.deleteByGallery(category);
        VideoRecord video = new VideoRecord(category, 6, 1699963200000L, 1699963200000L, 10, 720, 1440, (short) 0,
                path, 10_000_000, 1);
        db.add(video.getFileDate(), video.getMediaFile(), video.getGroup());
        Intent intent = new Intent(app, UI_VideoCutController.class).putExtra("groupIndex", db.getLastGroupIndex());
        controller = Robolectric.buildActivity(UI_VideoCutController.class, intent);
        screen = controller.setup().get();
    }

    /**
     * Camera-side path in the card's backslash form; it is passed to camera.getFile to find where
     * the sample is copied.
     */
    private static final String CAMERA_VIDEO = "\\DCIM\\100MEDIA\\VID_0002.MP4";
    /**
     * Resolved against the working directory; the sample is both copied onto the card and demuxed
     * directly as the expected data.
     */
    private static final String SAMPLE = "stubs/camera/media/recording.mp4";

    /** A 6 s video of the camera's card, loaded into the camera gallery and opened in the single viewer. */
    private UI_SingleGalleryController openInTheViewer() throws Exception {
        // Files.copy with no options throws if the target already exists.
        Files.copy(new File(SAMPLE).toPath(), camera.getFile(CAMERA_VIDEO).toPath());
        FileJobs.awaitIdle();
        DatabaseAPI db = DatabaseAPI.getInstance();
        db.initialDB(app);
        EventBusHelper.post(new EventMessage(13065));
        // The loop pumps the main looper until the camera's file shows up in the database; the
        // group index is then read from that same record.
        waitFor("the camera's database", () -> !db.getFileListByName("VID_0002.MP4").isEmpty());
        Intent intent = new Intent(app, UI_SingleGalleryController.class).putExtra("startingPage", 1L)
                .putExtra("groupIndex", db.getFileListByName("VID_0002.MP4").get(0).getBelongToGroup().getIndex());
        viewer = Robolectric.buildActivity(UI_SingleGalleryController.class, intent);
        UI_SingleGalleryController screen = viewer.setup().get();
        // Its quick view comes first, then the play cover.
        waitFor("the play cover", () -> screen.findViewById(R.id.IV_Play_Video).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Opens the camera video in the viewer and its cut screen by the viewer's cut key. */
    private void openTheCutScreenFromTheViewer() throws Exception {
        UI_SingleGalleryController single = openInTheViewer();
        single.findViewById(R.id.IV_Toolbar_Video_Cut).performClick();
        // peek leaves the intent queued; getNextStartedActivity then takes it, so the cut screen
        // is built from exactly what the viewer started.
        waitFor("the cut screen", () -> shadowOf(single).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(UI_VideoCutController.class, shadowOf(single).getNextStartedActivity());
        screen = controller.setup().get();
        // The bar must be laid out with a positive width before drag positions can map to seconds.
        waitFor("the range bar", () -> findBar(screen.getWindow().getDecorView()) != null
                && findBar(screen.getWindow().getDecorView()).getWidth() > 0);
    }

    /**
     * Sends a down at from, one move to to and an up at to, all with one timestamp and at the
     * bar's vertical middle. Because the events are dispatched straight to the bar, x is in the
     * bar's own pixels.
     */
    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        for (Object[] step : new Object[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            MotionEvent event = MotionEvent.obtain(t, t, (int) step[0], (float) step[1], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (viewer != null) viewer.pause().stop().destroy();
        EventBusHelper.unregister(this);
        camera.close();
        // Polls every 20 ms for up to 5 s and stops early once the keep-alive instance is null.
        long end = System.currentTimeMillis() + 5000;
        while (WifiXmlKeepAlive.getInstance() != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Each poll waits only for the time left before a 10 s deadline. Responses with other ids are
     * discarded, so a later await cannot see them. When poll times out and returns null, the loop
     * ends in an AssertionError naming the id in hex; for example, await(357) reports 0x165.
     */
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
        // Each request waits for its own response id before the next is sent, so init, scan and
        // connect run strictly in order.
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
        // Both responses after the connect must arrive before this check, which confirms the link
        // is up.
        assertTrue(ability.isWifiOrWfdConnected());
    }

    /**
     * Alternates 16 ms of main-looper time with a 10 ms real sleep, so posted main work and
     * background threads both progress; it fails with the given label after 10 s of wall time.
     */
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

    /**
     * Depth-first, in child order: returns the first TimeScrollBar found, or null if there is
     * none.
     */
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

    /**
     * Returns the first recorded event with that code in arrival order, or null.
     */
    private EventMessage posted(int code) {
        for (EventMessage e : events) if (e.getCode() == code) return e;
        return null;
    }

    /** Drags the range bar's end handle from the end (10 s) to the middle and saves. */
    private VideoRecord cutToTheFirstFiveSeconds() throws Exception {
        // The drag starts one pixel inside the right edge, where the end handle sits for the 10 s
        // video, and drops it at half the width; 10 s times one half gives the asserted end of 5.
        // The saved record must then report 5 s.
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
        // The file holds 1000 zero bytes, and ShadowMediaPlayer is told it lasts 10000 ms.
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
        // Five seconds at 30 samples a second is 150 samples, each two bytes, so 300 bytes; the
        // loop then checks that sample i holds i.
        assertEquals(150 * 2, written.remaining());
        for (int i = 0; i < 150; i++) {
            assertEquals(i, written.getShort());
        }
    }

    @Test
    public void aCameraVideoPlaysInTheViewerWithItsSound() throws Exception {
        // The phone's AAC decoder hands its input on; the track reports what it is given.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        List<AudioFormat> sound = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.add(format));
        UI_SingleGalleryController screen = openInTheViewer();

        screen.findViewById(R.id.IV_Play_Video).performClick();
        MediaSourceManager sources = (MediaSourceManager) field(field(screen, "player"), "mediaSourceManager");
        // Both must hold at once: audio has reached an AudioTrack and the media source manager's
        // target is a TrackSource.
        waitFor("picture and sound", () -> !sound.isEmpty() && sources.getTargetSource() instanceof TrackSource);
        // The video's AAC is mono at 44.1 kHz.
        assertEquals(44100, sound.get(0).getSampleRate());
        assertEquals(AudioFormat.CHANNEL_OUT_MONO, sound.get(0).getChannelMask());
    }

    @Test
    public void theViewersCutKeyCutsTheCameraVideoOnTheCamera() throws Exception {
        openTheCutScreenFromTheViewer();
        // Seconds 2 to 5 of its 6.
        TimeScrollBar bar = findBar(screen.getWindow().getDecorView());
        // Moving the start handle from 0 to 2/6 of the width sets 2 s of the 6 s video.
        drag(bar, 0, (bar.getWidth() - 1) * 2 / 6f);
        // The end handle dragged onto the start stops a second after it.
        drag(bar, bar.getWidth() - 1, 0);
        assertEquals(3, screen.getEndTime());
        // The end handle now sits at 3 s, that is 3/6 of the width, so dragging it to 5/6 sets 5
        // s; the cut lasts 5 - 2 = 3 s.
        drag(bar, (bar.getWidth() - 1) * 3 / 6f, (bar.getWidth() - 1) * 5 / 6f);
        assertEquals(2, screen.getStartTime());
        assertEquals(5, screen.getEndTime());
        screen.findViewById(R.id.IV_VideoCut_Save).performClick();
        waitFor("the cut saved", () -> posted(13057) != null);
        VideoRecord record = (VideoRecord) posted(13057).getPayload();
        assertEquals(3, record.getMediaFile().getDuration());
        // Robolectric's MediaMuxer writes the samples bare: first the key frame at 2 s.
        SeekableDemuxerTrack video = (SeekableDemuxerTrack) MP4Demuxer.createRawMP4Demuxer(NIOUtils.readableChannel(new File(SAMPLE))).getVideoTrack();
        // Frame 60 is taken as the key frame at 2 s, where the cut starts.
        video.gotoFrame(60);
        byte[] key = NIOUtils.toArray(video.nextFrame().getData());
        byte[] mp4 = Files.readAllBytes(new File(record.getMediaFile().getPath()).toPath());
        // The sample frame's bytes from index 4 on must open the written file; if the file is
        // shorter, copyOf pads it with zeros and the comparison fails.
        assertArrayEquals(Arrays.copyOfRange(key, 4, key.length), Arrays.copyOf(mp4, key.length - 4));
    }

    @Test
    public void aCutWhoseDataFileCannotBeOpenedEndsAndSaysSo() throws Exception {
        // A folder, not empty, where the cut's data file goes.
        File data = new File(PathConfig.directory + "VideoCutData.tmp");
        // With a non-empty folder at the data file's path, the test expects event 14172 and no
        // saved-cut event; finally removes the child before the folder, because File.delete cannot
        // remove a folder that is not empty.
        assertTrue(new File(data, "kept").mkdirs());
        try {
            openTheCutScreenFromTheViewer();
            screen.findViewById(R.id.IV_VideoCut_Save).performClick();
            waitFor("the cut ended", () -> posted(14172) != null);
            assertNull(posted(13057));
        } finally {
            new File(data, "kept").delete();
            data.delete();
        }
    }
}
