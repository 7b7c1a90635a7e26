/*
 * Drives the phone gallery activity under Robolectric with native graphics on a 360x640 dp xhdpi
 * screen. open copies the sample video and a second photo onto the StandInCamera's card and clears
 * the AbilityInterface, default EventBus and MessageManager singletons. It then reruns the
 * Application's onCreate, empties the phone folders, seeds one phone photo, connects over BLE to
 * Wi-Fi Direct and waits until the camera gallery has dates. The screen is then built, and open
 * waits for the camera grid's cells and full selection state. Helpers select cells by file name,
 * walk view trees to count texts, loading layouts and SIS marks, and draw the window to PNGs under
 * target/screens.
 */
package ui_Controller.UI_Gallery.UI_PhoneGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.e.request.ActionRequest;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.storage.VideoRecord;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.medion.panorama360.R;

import ability.events.wifi.control.ConnectionStatus;
import ability.message.status.BleConnectRequest;
import app.ble.device.model.BleDevice;
import ui_Controller.settings.CameraSession;
import app.ability.AbilityInterface;
import app.wifi.control.WifiXmlKeepAlive;
import camera.StandInCamera;
import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.View.CustomStickyGridHeadersGridView;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model.GalleryItem;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View.ViewPagerView;
import ui_Controller.UI_Gallery.UI_SingleGallery.UI_SingleGalleryController;
import ui_Controller.UI_LiveView.UI_LiveViewController;
import ui_Controller.UI_StartMode.UI_ModeMain;
import ui_Controller.config.PathConfig;
import ui_Controller.manager.MessageManager;
import ui_Controller.connection.FileJobs;
import ui_Controller.settings.GallerySelection;

/**
 * The phone gallery with the stand-in camera over Wi-Fi Direct (two photos and a 6 s video)
 * and the app's own file jobs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneGalleryTest {
    /**
     * The database singleton is shared across tests; open reinitialises it and clears the phone
     * category each time.
     */
    private final DatabaseAPI db = DatabaseAPI.getInstance();
    private StandInCamera camera;
    private UI_ModeMain app;
    private UI_PhoneGalleryController screen;

    @Before
    public void open() throws Exception {
        camera = new StandInCamera(0);
        // IMG_0001 is copied to IMG_0003, so the card holds two identical photos and the video
        // before the app restarts.
        java.nio.file.Files.copy(new File("stubs/camera/media/recording.mp4").toPath(),
                camera.getFile("\\DCIM\\100MEDIA\\VID_0002.MP4").toPath());
        java.nio.file.Files.copy(camera.getFile("\\DCIM\\100MEDIA\\IMG_0001.JPG").toPath(),
                camera.getFile("\\DCIM\\100MEDIA\\IMG_0003.JPG").toPath());
        // Casts the configured test Application; the Application's onCreate is called again below
        // on this same object.
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit().putInt("port", camera.getPort()).commit();
        // The app's process part starts again on a new camera link and a new bus.
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With defaultInstance null, the next EventBus.getDefault() builds a new bus, so earlier
        // tests' subscribers are not on it.
        bus.set(null, null);
        ConnectionStatus.getInstance().setWfdConnected(false);
        // Its file jobs start again too, on a thread of their own.
        Field manager = MessageManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // Runs only after all three singletons are cleared, so anything it obtains through them
        // starts new against this camera's port.
        app.onCreate();
        // Pending file jobs finish before the phone category and folders are wiped.
        FileJobs.awaitIdle();
        db.initialDB(app);
        db.deleteByGallery(1);
        // The phone's folders hold what its galleries hold: a photo already on the phone.
        for (String folder : new String[]{PathConfig.downloadPath, PathConfig.imageFolder}) {
            File[] files = new File(folder).listFiles();
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
        // This seeded photo is the phone tab's only item, with one date header, until a download
        // adds more.
        VideoRecord r = new VideoRecord(1, 6, 1700136000000L, 1700136000000L, 0, 32, 64, (short) 0,
                photo(PathConfig.downloadPath + "p0009.jpg"), 1000, 0);
        db.add(r.getFileDate(), r.getMediaFile(), r.getGroup());

        // The camera chosen, as the pair screen does; the connection manager takes the link on from
        // the BLE connect to Wi-Fi Direct.
        AbilityInterface ability = AbilityInterface.getInstance();
        BleDevice device = new BleDevice();
        device.address = StandInCamera.ADDRESS;
        device.info.host = "127.0.0.1";
        device.info.port = camera.getPort();
        CameraSession.getInstance().setDevice(device);
        ability.sendMessage(new BleConnectRequest(StandInCamera.ADDRESS));
        // Pumps the main looper while the connect request hands over to Wi-Fi Direct.
        waitUntil(ability::isWifiOrWfdConnected);

        // The connection screen's last step loads the camera's database into the camera gallery.
        EventBusHelper.post(new EventMessage(13065));
        // Gallery 0 must exist and hold at least one date before the screen is built.
        waitUntil(() -> {
            Gallery camera = db.getGallery(0);
            return camera != null && camera.getFileDateList().size() > 0;
        });

        screen = Robolectric.buildActivity(UI_PhoneGalleryController.class).setup().get();
        // Robolectric runs the main looper between onCreate and onResume, where the screen still
        // drops events, so the camera's quick answer to the screen's idle-mode request is asked
        // for again once the screen is resumed.
        EventBusHelper.post(new ActionRequest(0, 0, 0, null));
        // The gallery asks for the camera's database, then downloads each group's thumbnail.
        waitUntil(() -> grid(0).getAdapter().getCount() >= 4 && GallerySelection.getInstance().isAllSelected());
    }

    @After
    public void close() throws Exception {
        // Takes the Application off the bus; the next open replaces the whole default bus anyway.
        EventBusHelper.unregister(app);
        camera.close();
        // Polls every 50 ms for up to 5 s for the keep-alive singleton to clear after the camera
        // closes.
        long end = System.currentTimeMillis() + 5000;
        while (WifiXmlKeepAlive.getInstance() != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /**
     * idleMainLooper runs whatever is due on the main looper, then the thread sleeps 20 ms; the
     * condition has 10 s of wall time.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Fills the bitmap with one colour before JPEG encoding and returns the path unchanged, so it
     * can go straight into a VideoRecord.
     */
    private static String photo(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3080C0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    @Test
    public void cameraFilesShowByDateUnderTheCameraTabAndPhoneFilesUnderThePhoneTab() throws Exception {
        screen.setCurrentPage(0);
        ShadowLooper.idleMainLooper();
        // Each group shows its thumbnail once the camera's quick view has come in.
        waitUntil(() -> loading(page(0)) == 0);
        // List.toString joins the page's texts as "[..., <date> (3), 00:06]". The suffix means the
        // last header counts three items and the video's 6 s length is the last text shown.
        String camera = texts(page(0)).toString();
        // The camera's photos and video were taken the same day; the video shows its length.
        assertTrue(camera, camera.endsWith(" (3), 00:06]"));
        int types = 0;
        // Each of cells 1 to 3 sets bit fileType; 3 means bits 0 and 1 both appear and no other
        // type does.
        for (int cell = 1; cell <= 3; cell++) {
            types |= 1 << ((GalleryItem) grid(0).getAdapter().getItem(cell)).getGroup().getFileType();
        }
        assertEquals("photos and a video", 3, types);
        shot(screen, "gallery_camera");

        screen.setCurrentPage(1);
        ShadowLooper.idleMainLooper();
        assertEquals("[ Nov 16, 2023 (1)]", texts(page(1)).toString());
        shot(screen, "gallery_phone");
    }

    /** Counts the downloads the gallery is told are done (13154). */
    public static class Copies {
        int count;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventMessage event) {
            if (event.getCode() == 13154) count++;
        }
    }

    @Test
    public void selectingAndDownloadingPutsTheCameraPhotoUnderThePhoneTabOnce() throws Exception {
        screen.setCurrentPage(0);
        ShadowLooper.idleMainLooper();
        select(0, "IMG_0001.JPG");
        shot(screen, "gallery_select");

        Copies copies = new Copies();
        EventBusHelper.register(copies);
        screen.findViewById(R.id.IV_SelectLayout_Download).performClick();
        waitUntil(() -> copies.count == 1);
        // The phone gallery goes from the seeded photo's single date to two dates.
        assertEquals(2, db.getGallery(1).getFileDateList().size());
        // Downloaded a second time, the photo is still one item.
        ((CustomProgressLayout) screen.findViewById(R.id.CP_ProgressLayout)).handleButtonClick();
        select(0, "IMG_0001.JPG");
        screen.findViewById(R.id.IV_SelectLayout_Download).performClick();
        waitUntil(() -> copies.count == 2);
        screen.setCurrentPage(1);
        waitUntil(() -> texts(page(1)).size() == 2);
        // Two dates, each with one item: the second download did not add a duplicate. The copy is
        // stored under its lower-case name.
        for (String date : texts(page(1))) assertTrue(date, date.endsWith(" (1)"));
        assertTrue(new File(PathConfig.downloadPath + "img_0001.jpg").isFile());
    }

    @Test
    public void twoCameraPhotosDownloadedAndLevelledJoinThePhoneTabMarkedSis() throws Exception {
        screen.setCurrentPage(0);
        ShadowLooper.idleMainLooper();
        // Both camera photos are picked: a long-press on the first, then a tap on the second.
        select(0, "IMG_0001.JPG", "IMG_0003.JPG");
        Copies copies = new Copies();
        EventBusHelper.register(copies);
        screen.findViewById(R.id.IV_SelectLayout_Download).performClick();
        waitUntil(() -> copies.count == 1);
        ((CustomProgressLayout) screen.findViewById(R.id.CP_ProgressLayout)).handleButtonClick();

        screen.setCurrentPage(1);
        // The two downloaded photos share a date, so one phone header counts two.
        waitUntil(() -> texts(page(1)).toString().contains(" (2)"));
        select(1, "img_0001.jpg", "img_0003.jpg");
        screen.findViewById(R.id.IV_SelectLayout_Sis).performClick();
        // contains on the list needs a text that is exactly "2/2", not merely one holding it.
        waitUntil(() -> texts(screen.findViewById(R.id.CP_ProgressLayout)).contains("2/2"));
        ((CustomProgressLayout) screen.findViewById(R.id.CP_ProgressLayout)).handleButtonClick();

        // Each levelled copy is written beside its source with _SIS before the extension.
        assertTrue(new File(PathConfig.downloadPath + "img_0001_SIS.jpg").isFile());
        assertTrue(new File(PathConfig.downloadPath + "img_0003_SIS.jpg").isFile());
        // Counts only the marks created from gallery_nxn_sis on the phone page.
        waitUntil(() -> sisIcons(page(1)) == 2);
    }

    @Test
    public void deleteRemovesThePhoneFile() throws Exception {
        screen.setCurrentPage(1);
        ShadowLooper.idleMainLooper();
        select(1, "p0009.jpg");
        screen.findViewById(R.id.IV_SelectLayout_Delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> texts(page(1)).isEmpty());
        assertFalse(new File(PathConfig.downloadPath + "p0009.jpg").exists());
    }

    @Test
    public void selectAllAfterEveryItemIsPickedByHandClearsTheSelection() {
        screen.setCurrentPage(1);
        ShadowLooper.idleMainLooper();
        // With p0009 the only phone item, the long-press alone selects every item, so Select All
        // must then clear the selection.
        select(1, "p0009.jpg");
        screen.findViewById(R.id.IV_SelectLayout_SelectAll).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((CustomStickyGridHeadersGridView) grid(1)).getSelectItems().isEmpty());
    }

    @Test
    public void aTapOnAGroupOpensItInTheSingleViewer() {
        screen.setCurrentPage(1);
        ShadowLooper.idleMainLooper();
        GridView grid = grid(1);
        // Position 1 is the first item after cell 0, the same index read back from the adapter
        // below.
        grid.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(UI_SingleGalleryController.class.getName(), next.getComponent().getClassName());
        GalleryItem item = (GalleryItem) grid.getAdapter().getItem(1);
        assertEquals((long) item.getGroup().getIndex(), next.getLongExtra("groupIndex", -1));
        assertEquals(1L, next.getLongExtra("startingPage", -1));
    }

    @Test
    public void aReopenedGalleryDrawsTheCameraThumbnailsItHasWithoutTheCamerasAnswer() throws Exception {
        // As in a new process, no thumbnail flags are kept; the quick views are on the phone.
        GallerySelection.getInstance().resetGallery(0);
        reopen();
        screen.setCurrentPage(0);
        waitUntil(() -> loading(page(0)) == 0);
    }

    @Test
    public void aSnapshotTheDatabaseLacksShowsWhenTheGalleryOpens() throws Exception {
        // The JPEG is placed straight in the image folder with no database record, and page 2 must
        // show exactly one text for it after the reopen.
        photo(PathConfig.imageFolder + "s0001.jpg");
        reopen();
        screen.setCurrentPage(2);
        waitUntil(() -> texts(page(2)).size() == 1);
    }

    /** Opens the gallery again; the camera answers its idle-mode request before it is resumed. */
    private void reopen() throws InterruptedException {
        // The old screen leaves the bus first, so only the new one receives the camera's events.
        EventBusHelper.unregister(screen);
        ActivityController<UI_PhoneGalleryController> gallery = Robolectric.buildActivity(UI_PhoneGalleryController.class).create();
        // Between create and start, 25 rounds of a 20 ms sleep plus a main-looper idle (about 0.5
        // s) let the reply to the idle-mode request arrive while the screen is only created.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        screen = gallery.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void theFloatingButtonGoesBackToTheLiveView() {
        screen.findViewById(R.id.gallery_floating_button).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(UI_LiveViewController.class.getName(), next.getComponent().getClassName());
    }

    /** Long-presses the cell of the first named file and taps the others, in select mode. */
    private void select(int tab, String... names) {
        GridView grid = grid(tab);
        for (int n = 0; n < names.length; n++) {
            for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
                Object item = grid.getAdapter().getItem(cell);
                if (item instanceof GalleryItem && ((GalleryItem) item).getGroup().getFileList().get(0).getPath().endsWith(names[n])) {
                    if (n == 0) grid.getOnItemLongClickListener().onItemLongClick(grid, null, cell, cell);
                    else grid.performItemClick(null, cell, cell);
                    ShadowLooper.idleMainLooper();
                }
            }
        }
        assertEquals(names.length + " selected", ((TextView) screen.findViewById(R.id.TV_SelectLayout_Count)).getText().toString());
    }

    /** How many grid cells show the SIS mark. */
    private static int sisIcons(View view) {
        // A grid_SISIcon view counts as 1 only when its drawable was created from gallery_nxn_sis;
        // its children are never searched.
        if (view.getId() == R.id.grid_SISIcon) {
            Drawable icon = ((ImageView) view).getDrawable();
            return icon != null && Shadows.shadowOf(icon).getCreatedFromResId() == R.drawable.gallery_nxn_sis ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += sisIcons(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private Fragment fragment(int i) {
        // Gets tab i's fragment through the pager adapter's instantiateItem; page() takes its view
        // and grid() casts it to ViewPagerView.
        ViewPager pager = screen.findViewById(R.id.CVP_ViewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    private View page(int i) {
        return fragment(i).getView();
    }

    private GridView grid(int i) {
        return ((ViewPagerView) fragment(i)).getGrid();
    }

    /** How many grid cells still show their loading picture. */
    private static int loading(View view) {
        // Counts a loading layout only while isShown is true, which also needs every ancestor
        // visible, so a hidden parent gives 0.
        if (view.getId() == R.id.grid_loadingLayout) return view.isShown() ? 1 : 0;
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += loading(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    static List<String> texts(View view) {
        // Collects non-empty TextView texts depth-first in child order; a null or hidden view
        // yields nothing for its whole subtree.
        List<String> out = new ArrayList<>();
        if (view == null || !view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static void shot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view's current layout; Bitmap.createBitmap throws if the width or
        // height is zero, so the window must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
