/*
 * Drives the app's camera file jobs end to end. Before each test, the link singleton and the
 * default bus are reset by reflection, and UI_ModeMain.onCreate reruns against a StandInCamera on
 * a local port. Each test posts job codes on the bus and reads the answering events from a queue
 * that onEvent fills. Most tests first connect over BLE, and some load the camera's file list into
 * gallery 0; they then check camera files, app folders and database rows. await consumes events in
 * order, so codes must be awaited in the order they arrive.
 */
package ui_Controller.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.FileDate;
import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.file.FileUtils;
import GeneralFunction.media.MediaGroup;
import GeneralFunction.storage.VideoRecord;
import ability.events.wifi.control.ConnectionStatus;
import ability.message.status.BleConnectRequest;
import app.ability.AbilityInterface;
import app.ble.device.model.BleDevice;
import ui_Controller.settings.CameraSession;
import app.ability.Protocol;
import app.wifi.control.WifiXmlKeepAlive;
import camera.StandInCamera;
import ui_Controller.UI_StartMode.UI_ModeMain;
import ui_Controller.config.PathConfig;

/** The camera file jobs, from the bus through MessageManager and the camera link to the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class FileControlWorkerTest {
    /**
     * Camera-side paths in the camera's backslash form: the camera's sample photo and the video
     * that setUp copies in.
     */
    private static final String PHOTO = "\\DCIM\\100MEDIA\\IMG_0001.JPG";
    private static final String VIDEO = "\\DCIM\\100MEDIA\\VID_0002.MP4";
    /**
     * Filled by onEvent and drained by await; a blocking queue lets await wait with a timeout
     * until an event turns up.
     */
    private final LinkedBlockingQueue<EventMessage> events = new LinkedBlockingQueue<>();
    private StandInCamera camera;
    private UI_ModeMain app;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0);
        // Beside its sample photo the camera holds a video of 6 s.
        Files.copy(new File("stubs/camera/media/recording.mp4").toPath(), camera.getFile(VIDEO).toPath());
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        // The camera's port goes into the camera_link preferences ahead of onCreate.
        app.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit().putInt("port", camera.getPort()).commit();
        // The app's process part starts again on a new camera link and a bus without the earlier
        // tests' apps, and sends 13056.
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With defaultInstance null, EventBus.getDefault builds a new bus, so no subscriber from
        // an earlier test stays on it.
        bus.set(null, null);
        ConnectionStatus.getInstance().setWfdConnected(false);
        app.onCreate();
        EventBusHelper.register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBusHelper.unregister(this);
        EventBusHelper.unregister(app);
        camera.close();
        // Polls every 50 ms for at most 5 s until the keep-alive is gone after the camera closes;
        // on timeout the loop just ends.
        long end = System.currentTimeMillis() + 5000;
        while (WifiXmlKeepAlive.getInstance() != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event);
    }

    /**
     * Takes events off the queue until one has the code. Events of other codes taken before it are
     * dropped, so a later await for them fails. The 10 s deadline covers the whole wait: once it
     * passes, the poll timeout is zero or negative, and poll returns null at once on an empty
     * queue.
     */
    private EventMessage await(int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        EventMessage e;
        while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (e.getCode() == code) {
                return e;
            }
        }
        throw new AssertionError("no event " + code);
    }

    /**
     * Posts a job code with its payload and an imageType extra; the tests pass 1 for thumbnails
     * and 0 for full downloads and deletes.
     */
    private static void post(int code, Object payload, int imageType) {
        EventMessage message = new EventMessage(code);
        message.setPayload(payload);
        message.getExtras().putInt("imageType", imageType);
        EventBusHelper.post(message);
    }

    /**
     * Polls every 20 ms without running any looper, so it only sees work finished off the test
     * thread; it fails after 10 s.
     */
    private static void waitUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * BLE, then the connection manager brings up the camera's Wi-Fi Direct mode and link and reads
     * the camera's settings, as for the connection screen.
     */
    private void connect() throws InterruptedException {
        AbilityInterface ability = AbilityInterface.getInstance();
        BleDevice device = new BleDevice();
        // The device points at the loopback address and the camera's port, so the link reaches the
        // StandInCamera on this machine.
        device.address = StandInCamera.ADDRESS;
        device.info.host = "127.0.0.1";
        device.info.port = camera.getPort();
        CameraSession.getInstance().setDevice(device);
        // The BLE connect request starts the chain, and 12866 is awaited as its end. After that
        // the link must report Wi-Fi or Wi-Fi Direct.
        ability.sendMessage(new BleConnectRequest(StandInCamera.ADDRESS));
        await(12866);
        assertTrue(ability.isWifiOrWfdConnected());
    }

    /** Loads the camera's database into gallery 0 (13063 → 13159) and returns its groups by first file. */
    private List<MediaGroup> loadCameraList() throws InterruptedException {
        connect();
        EventBusHelper.post(new EventMessage(13063));
        Gallery gallery = (Gallery) await(13159).getPayload();
        List<MediaGroup> groups = new ArrayList<>();
        for (FileDate date : gallery.getFileDateList()) {
            for (Group group : date.getGroupList()) {
                // Each group gets its own copy of the file list, taken from the gallery that 13159
                // carried.
                groups.add(new MediaGroup(group, new ArrayList<>(group.getFileList())));
            }
        }
        return groups;
    }

    /**
     * Matches a group by its first file, whose path goes through FileUtils.toRemotePath so that it
     * can equal the backslash paths above; fails when no group matches.
     */
    private static MediaGroup find(List<MediaGroup> groups, String cameraPath) {
        for (MediaGroup group : groups) {
            if (FileUtils.toRemotePath(group.getFiles().get(0).getPath()).equals(cameraPath)) {
                return group;
            }
        }
        throw new AssertionError("no group for " + cameraPath);
    }

    /**
     * Makes any missing folders and writes a one-byte file, enough for the existence checks.
     */
    private static void write(String path) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(1);
        }
    }

    @Test
    public void initClearsTheCameraGalleryTheCacheAndUnfinishedDownloads() throws Exception {
        DatabaseAPI.getInstance().initialDB(app);
        VideoRecord camera = new VideoRecord(0L, 0, 1L, 1L, 0, 1, 2, (short) 0, "/DCIM/OLD.JPG", 1L, 0);
        // Seeds an old row, later looked up by the name OLD.JPG, ahead of a quick-view cache file
        // and a .tmp file in the download folder.
        DatabaseAPI.getInstance().add(camera.getFileDate(), camera.getMediaFile(), camera.getGroup());
        String cached = PathConfig.quickViewPath + "old.jpg";
        String unfinished = PathConfig.downloadPath + "a.tmp";
        write(cached);
        write(unfinished);

        // 13056 is posted again with the seeds in place; the clearing finishes later, hence the
        // polling waits.
        EventBusHelper.post(new EventMessage(13056));

        waitUntil("camera gallery cleared", () -> DatabaseAPI.getInstance().getGallery(0) == null);
        waitUntil("cache cleared", () -> !new File(cached).exists() && !new File(unfinished).exists());
        assertTrue(DatabaseAPI.getInstance().getFileListByName("OLD.JPG").isEmpty());
        // Clearing leaves the database and thumbnail folders in place.
        assertTrue(new File(PathConfig.databasePath).isDirectory());
        assertTrue(new File(PathConfig.thumbnailPath).isDirectory());
    }

    @Test
    public void loadingTheCameraDatabaseFillsTheCameraGallery() throws Exception {
        List<MediaGroup> groups = loadCameraList();

        // Two groups: the sample photo and the video copied in by setUp.
        assertEquals(2, groups.size());
        MediaFile photo = find(groups, PHOTO).getFiles().get(0);
        assertEquals(camera.getFile(PHOTO).length(), photo.getSize());
        assertEquals(64, photo.getWidth());
        MediaGroup video = find(groups, VIDEO);
        assertEquals(1, video.getGroup().getFileType());
        // Category 0 matches gallery 0, the camera gallery loaded by 13063.
        assertEquals(0L, video.getGroup().getCategory());
        // The 6 s recording from setUp comes back as duration 6.
        assertEquals(6, video.getFiles().get(0).getDuration());
        assertEquals(160, video.getFiles().get(0).getWidth());
        // Loading also leaves the downloaded CameraDatabase.bin in the database folder.
        assertTrue(new File(PathConfig.databasePath + "CameraDatabase.bin").isFile());
    }

    @Test
    public void aPhotoTakenFromLiveViewJoinsTheCameraGalleryWithItsQuickView() throws Exception {
        connect();

        // The request asks the camera for a photo whose quick view goes to the quick-view folder;
        // 13137 then carries the new group's index.
        AbilityInterface.getInstance().sendMessage(
                new Protocol.QuickPhotoRequest(true, 3, PathConfig.quickViewFolder, "QuickView.jpg"));

        Group group = DatabaseAPI.getInstance().getGroup((Long) await(13137).getPayload());
        assertEquals(0L, group.getCategory());
        // The new shot follows the sample's number, IMG_0001 to IMG_0002, and is stored in slash
        // form; its size equals the sample photo's.
        assertEquals("/DCIM/100MEDIA/IMG_0002.JPG", group.getFileList().get(0).getPath());
        assertEquals(camera.getFile(PHOTO).length(), group.getFileList().get(0).getSize());
        // The quick view lands locally after the group event, so it is polled for.
        waitUntil("quick view copied", () -> FileUtils.getLocalFile("/DCIM/100MEDIA/IMG_0002.JPG") != null);
    }

    @Test
    public void thumbnailsOfAPhotoAndAVideoArriveAsTheirQuickViews() throws Exception {
        List<MediaGroup> groups = loadCameraList();
        ArrayList<MediaGroup> both = new ArrayList<>(groups);

        // imageType 1 asks for thumbnails of both groups; the MediaGroup reported with 13160 holds
        // two files.
        post(13058, both, 1);

        MediaGroup reported = (MediaGroup) await(13160).getPayload();
        assertEquals(2, reported.getFiles().size());
        // The camera's backslash path is turned into slash form to find the local file; the
        // photo's quick view must match the camera's bytes exactly.
        File photo = FileUtils.getLocalFile(PHOTO.replace('\\', '/'));
        assertArrayEquals(Files.readAllBytes(camera.getFile(PHOTO).toPath()), Files.readAllBytes(photo.toPath()));
        // A video's quick view is a picture of it, under the video's name.
        File video = FileUtils.getLocalFile(VIDEO.replace('\\', '/'));
        // The local name is lower-cased: VID_0002.MP4 becomes vid_0002.mp4.
        assertEquals("vid_0002.mp4", video.getName());
        assertEquals(160, android.graphics.BitmapFactory.decodeFile(video.getPath()).getWidth());
    }

    @Test
    public void fullDownloadsGoIntoThePhoneGalleryWithProgress() throws Exception {
        List<MediaGroup> groups = loadCameraList();
        ArrayList<MediaGroup> both = new ArrayList<>(groups);

        // imageType 0 asks for full downloads of both groups.
        post(13058, both, 0);

        // Only the first progress event is checked; its percent must lie in (0, 100].
        double percent = (Double) await(13162).getPayload();
        assertTrue(percent > 0 && percent <= 100);
        // Two 13153 events must arrive before the phone gallery comes with 13154.
        await(13153);
        await(13153);
        Gallery phone = (Gallery) await(13154).getPayload();
        assertEquals(1L, (long) phone.getCategory());
        for (String path : new String[]{PHOTO, VIDEO}) {
            // Downloads are saved under the lower-cased name, so IMG_0001.JPG becomes
            // img_0001.jpg. A finished download leaves no .tmp with the same base name.
            String name = FileUtils.getFileName(path.replace('\\', '/')).toLowerCase();
            File local = new File(PathConfig.downloadPath + name);
            assertArrayEquals(Files.readAllBytes(camera.getFile(path).toPath()), Files.readAllBytes(local.toPath()));
            assertFalse(new File(PathConfig.downloadPath + FileUtils.getBaseName(name) + ".tmp").exists());
            MediaFile row = DatabaseAPI.getInstance().getFileListByName(name).get(0);
            // The row points at the local file, and its group sits in category 1, the phone
            // gallery.
            assertEquals(local.getPath(), row.getPath());
            assertEquals(1L, row.getBelongToGroup().getCategory());
        }
    }

    @Test
    public void deletingOnTheCameraRemovesTheFileAndItsRow() throws Exception {
        List<MediaGroup> groups = loadCameraList();
        ArrayList<MediaGroup> photo = new ArrayList<>();
        photo.add(find(groups, PHOTO));

        // 13061 deletes the listed groups on the camera; 13157 returns the updated camera gallery.
        post(13061, photo, 0);

        Gallery gallery = (Gallery) await(13157).getPayload();
        assertFalse(camera.getFile(PHOTO).exists());
        // One group remains on the first date.
        assertEquals(1, gallery.getFileDateList().get(0).getGroupList().size());
        assertTrue(DatabaseAPI.getInstance().getFileListByName("IMG_0001.JPG").isEmpty());
    }

    @Test
    public void aNewLocalFileIsAddedToItsGallery() throws Exception {
        String path = PathConfig.downloadPath + "20240501_120000_000.mp4";
        write(path);
        VideoRecord record = new VideoRecord(1L, 6, 1714564800000L, 1714564810000L, 10, 720, 1440,
                (short) 0, path, 1L, 1);

        // 13057 adds a local recording; as with the quick photo, 13137 answers with the new
        // group's index.
        post(13057, record, 0);

        long index = (Long) await(13137).getPayload();
        Group group = DatabaseAPI.getInstance().getGroup(index);
        // The file in the download folder lands in category 1, the phone gallery.
        assertEquals(1L, group.getCategory());
        assertEquals(path, group.getFileList().get(0).getPath());
        assertEquals(10, group.getFileList().get(0).getDuration());
    }
}
