/*
 * Exercises sharing from the phone gallery screen. Tests seed photo files and database rows, open
 * UI_PhoneGalleryController, select every group on a tab and press share. They then answer the
 * dialogs and tap a platform key, and read the started Intents: the system chooser with one SEND
 * or a SEND_MULTIPLE of content Uris, or a store page. The network state and the don't-ask
 * preferences decide which dialog shows first. One test also reruns the app's start against a
 * StandInCamera, so a camera file is downloaded before it is shared.
 */
package ui_Controller.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.file.FileUtils;
import GeneralFunction.storage.VideoRecord;
import ability.events.wifi.control.ConnectionStatus;
import ability.message.status.BleConnectRequest;
import app.ble.device.model.BleDevice;
import ui_Controller.settings.CameraSession;
import app.ability.AbilityInterface;
import app.wifi.control.WifiXmlKeepAlive;
import camera.StandInCamera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View.ViewPagerView;
import ui_Controller.UI_Gallery.UI_PhoneGallery.UI_PhoneGalleryController;
import ui_Controller.UI_StartMode.UI_ModeMain;
import ui_Controller.config.PathConfig;
import ui_Controller.connection.FileJobs;

/** The share sheet as the phone gallery opens it, through SharePresenter and SnsManager. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final DatabaseAPI db = DatabaseAPI.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The screen opened by the latest shareAll, kept so that close can take it off the bus.
     */
    private UI_PhoneGalleryController screen;

    @Before
    public void seed() throws Exception {
        // The app's folders were fixed under the external storage of the sandbox's first test; the
        // file provider serves that storage, and forgets the roots an earlier test gave it.
        ShadowEnvironment.setExternalStorageDirectory(new File(PathConfig.rootPath).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Lets the start's 13056 clearing on the FileControlServer thread finish first; otherwise
        // it could wipe the rows and files seeded next.
        FileJobs.awaitIdle();
        db.initialDB(context);
        // Both galleries, 0 for the camera and 1 for the phone, start empty.
        db.deleteByGallery(0);
        db.deleteByGallery(1);
        // Wi-Fi by default; tests that need another state call network again.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void close() {
        // A gallery left on the bus would take the next tests' events.
        if (screen != null) EventBusHelper.unregister(screen);
    }

    /**
     * A negative type leaves no active network, as -1 does. Any other type is reported as a
     * connected network of that type, such as TYPE_MOBILE for mobile data.
     */
    private void network(int type) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Pre-answers both share dialogs. The second test shows that shareUseSnsDontAsk alone skips
     * the consent dialog.
     */
    private void dontAsk() {
        context.getSharedPreferences("KEY_DIALOG", Context.MODE_PRIVATE).edit()
                .putBoolean("shareUseSnsDontAsk", true).putBoolean("shareMobileDontAsk", true).commit();
    }

    /**
     * Writes the file with its own name as content, so every file differs, then adds its row to
     * the database and returns the path.
     */
    private String photo(String name, long time) throws Exception {
        String path = PathConfig.downloadPath + name;
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(name.getBytes());
        }
        VideoRecord r = new VideoRecord(1L, 6, time, time, 0, 720, 1440, (short) 0, path, 1000, 0);
        db.add(r.getFileDate(), r.getMediaFile(), r.getGroup());
        return path;
    }

    /** Opens the gallery on a tab, selects all its groups and presses share. */
    private void shareAll(int tab) {
        // Takes an earlier screen off the bus first, since shareAll can run twice in one test.
        close();
        screen = Robolectric.buildActivity(UI_PhoneGalleryController.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The file worker's answer to the camera database download: the camera's gallery.
        EventMessage list = new EventMessage(13159);
        // The payload is gallery 0 as stored, null when the camera list was never loaded.
        list.setPayload(db.getGallery(0));
        EventBusHelper.post(list);
        ShadowLooper.idleMainLooper();
        screen.setCurrentPage(tab);
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(R.id.CVP_ViewPager);
        // instantiateItem returns the page view for the tab, and that page's grid takes the long
        // press.
        GridView grid = ((ViewPagerView) pager.getAdapter().instantiateItem((ViewGroup) pager, tab)).getGrid();
        // The long press on position 1 starts selection mode with that item picked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        ImageView selectAll = screen.findViewById(R.id.IV_SelectLayout_SelectAll);
        // Select-all picks the rest. Once the long press has picked a tab's only item, the key
        // shows unselect-all instead.
        if (shadowOf(selectAll.getDrawable()).getCreatedFromResId() != R.drawable.gallery_headericon_unselectall) {
            selectAll.performClick();
        }
        screen.findViewById(R.id.IV_SelectLayout_Share).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Unwraps the chooser: a SEND carries one EXTRA_STREAM Uri and a SEND_MULTIPLE carries a list,
     * and both come back as a list.
     */
    private static ArrayList<Uri> streams(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_SEND.equals(send.getAction())) {
            ArrayList<Uri> one = new ArrayList<>();
            one.add(send.getParcelableExtra(Intent.EXTRA_STREAM));
            return one;
        }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void twoPhonePhotosGoToTheSystemChooserInOneSendIntent() throws Exception {
        // Two photos 60 s apart: 1700136060000 − 1700136000000 = 60000 ms.
        String first = photo("p0001.jpg", 1700136000000L);
        String second = photo("p0002.jpg", 1700136060000L);
        // Tab 1 shows the phone gallery, where the seeded rows appear.
        shareAll(1);
        // The consent dialog, answered for good; then the sheet opens on Wi-Fi.
        assertEquals(context.getString(R.string.dialog_40_01), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        // IB_Share_ETC is the key that starts the system chooser.
        screen.findViewById(R.id.IB_Share_ETC).performClick();

        ArrayList<Uri> uris = streams(shadowOf(screen).getNextStartedActivity());
        // The set comparison ignores order; the size check then rules out a duplicated Uri.
        assertEquals(new HashSet<>(Arrays.asList(FileUtils.getUri(context, first), FileUtils.getUri(context, second))),
                new HashSet<>(uris));
        assertEquals(2, uris.size());
    }

    @Test
    public void withoutNetworkOrOnMobileDataTheSheetWaitsForTheUser() throws Exception {
        photo("p0001.jpg", 1700136000000L);
        // Only the consent dialog is pre-answered, so the network dialogs still show.
        context.getSharedPreferences("KEY_DIALOG", Context.MODE_PRIVATE).edit().putBoolean("shareUseSnsDontAsk", true).commit();
        network(-1);
        shareAll(1);
        // With no network, dialog_21_01 shows and the sheet's keys are not laid out yet.
        assertEquals(context.getString(R.string.dialog_21_01), dialogMessage());
        assertNull(screen.findViewById(R.id.IB_Share_ETC));

        // The network is switched to mobile data before the dialog closes, and share is pressed
        // again on a new screen. There dialog_17_01 asks, and even the negative answer opens the
        // sheet.
        network(ConnectivityManager.TYPE_MOBILE);
        press(DialogInterface.BUTTON_POSITIVE);
        shareAll(1);
        assertEquals(context.getString(R.string.dialog_17_01), dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.IB_Share_ETC).getVisibility());
    }

    @Test
    public void aPlatformWhoseAppIsMissingOpensItsStorePageAndSharesNothing() throws Exception {
        photo("p0001.jpg", 1700136000000L);
        dontAsk();
        shareAll(1);

        // The platform's app is not installed in the test environment, so its key opens the app's
        // store page instead.
        screen.findViewById(R.id.IB_Share_FB).performClick();

        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.facebook.katana", store.getDataString());
        // No further activity follows the store page, so nothing was shared.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aCameraFileIsDownloadedFromTheCameraFirstAndThenShared() throws Exception {
        dontAsk();
        StandInCamera camera = new StandInCamera(0);
        try {
            UI_ModeMain app = (UI_ModeMain) context;
            // The camera's port is stored before onCreate, as in the file-job tests.
            app.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit().putInt("port", camera.getPort()).commit();
            // The app's process part starts again on a new camera link and bus, and connects.
            Field instance = AbilityInterface.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // A null defaultInstance makes EventBus.getDefault build a new bus.
            bus.set(null, null);
            ConnectionStatus.getInstance().setWfdConnected(false);
            app.onCreate();
            // The camera chosen, as the pair screen does; the connection manager takes the link on
            // from the BLE connect to Wi-Fi Direct.
            AbilityInterface ability = AbilityInterface.getInstance();
            BleDevice device = new BleDevice();
            device.address = StandInCamera.ADDRESS;
            device.info.host = "127.0.0.1";
            device.info.port = camera.getPort();
            CameraSession.getInstance().setDevice(device);
            ability.sendMessage(new BleConnectRequest(StandInCamera.ADDRESS));
            // Uses the looper-running waitUntil below, so main-thread tasks of the connection can
            // run while it waits.
            waitUntil("Wi-Fi Direct", ability::isWifiOrWfdConnected);

            // The camera's file list is loaded (13063) as the gallery asks for it; its one photo is shared.
            EventBusHelper.post(new EventMessage(13063));
            // The list has arrived once gallery 0 exists in the database.
            waitUntil("camera list", () -> db.getGallery(0) != null);
            // Tab 0 shows the camera gallery, and its one photo is picked.
            shareAll(0);
            screen.findViewById(R.id.IB_Share_ETC).performClick();

            Intent[] chooser = new Intent[1];
            // getNextStartedActivity removes what it returns, so the lambda keeps the Intent in
            // the one-slot array instead of calling it twice.
            waitUntil("share", () -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
            ArrayList<Uri> uris = streams(chooser[0]);
            // The download lands in lower case in the download folder, and its bytes must equal
            // the camera's file.
            String local = PathConfig.downloadPath + "img_0001.jpg";
            assertEquals(Arrays.asList(FileUtils.getUri(context, local)), uris);
            assertArrayEquals(Files.readAllBytes(camera.getFile("\\DCIM\\100MEDIA\\IMG_0001.JPG").toPath()),
                    Files.readAllBytes(new File(local).toPath()));
        } finally {
            // Takes the application off the bus so it sees none of the later tests' events.
            EventBusHelper.unregister(context);
            camera.close();
            // Waits up to 5 s, in 50 ms steps, for the keep-alive to end once the camera closes;
            // on timeout it just stops.
            long end = System.currentTimeMillis() + 5000;
            while (WifiXmlKeepAlive.getInstance() != null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
    }

    /** Waits for a condition met on other threads, running the main looper's due and delayed tasks meanwhile. */
    private static void waitUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds. Each runs the main looper over 100 ms of its clock, then sleeps 20 ms,
        // so the limit is at least 500 × 20 ms = 10 s of real time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out: " + what);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
