/*
 * Robolectric tests of the settings screen, driving a live camera link to a StandInCamera over
 * Wi-Fi Direct, or leaving the screen with no link. setUp resets the shared singletons (the bus's
 * main-thread poster, ScreenSettings, both feature registries), registers the test on the bus so
 * every EventMessage lands in posted, and builds a fresh AbilityInterface through link();
 * connect() then walks BLE init, scan and connect until the camera's settings are read. The static
 * helpers open screens, find main-menu rows by setting id, click, pick sub-options and confirm
 * dialogs, idling the main looper so queued handler work runs. tearDown destroys every screen
 * opened and, once a camera exists, closes it and waits for the link to drop.
 */
package ui_Controller.UI_Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.prefs.PrefsUtil;
import ability.events.wifi.control.ConnectionStatus;
import ability.message.RemoteMessages.Response;
import ability.message.status.BleConnectRequest;
import ability.message.status.BleInitRequest;
import ability.message.status.BleScanStartRequest;
import ability.message.status.BleScanUpdate;
import ui_Controller.settings.CameraSession;
import ability.state.device.info.BleFeatureRegistry;
import ability.state.device.info.WifiFeatureRegistry;
import app.ability.AbilityInterface;
import app.wifi.control.WifiXmlKeepAlive;
import camera.StandInCamera;
import ui_Controller.UI_About.UI_AboutController;
import ui_Controller.config.PathConfig;
import ui_Controller.manager.MessageManager;
import ui_Controller.settings.ScreenSettings;
import ui_Controller.UI_Setting.setting.model.SettingItem;

/** The settings screen with the stand-in camera over Wi-Fi Direct, or with no link. */
@RunWith(RobolectricTestRunner.class)
public class UI_SettingsControllerTest {
    /**
     * Static so that the static open() can record each controller, including screens opened from
     * another test class; tearDown destroys them all and clears the list.
     */
    private static final List<ActivityController<UI_SettingsController>> opened = new ArrayList<>();
    /**
     * A copy-on-write list because the bus delivers on the posting thread, which may be a link
     * thread, while requested() and waitFor read the list on the test thread.
     */
    private final List<EventMessage> posted = new CopyOnWriteArrayList<>();
    /**
     * Stays null until connect() or a test creates it; tearDown only closes it and waits for link
     * loss when it is set.
     */
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        // The bus hands events to the main thread through a handler; one whose message went with
        // an earlier test's looper would wait for it for ever.
        Field mainPoster = EventBus.class.getDeclaredField("mainThreadPoster");
        mainPoster.setAccessible(true);
        // The poster is read from the default bus, the same instance EventBusHelper is assumed to
        // post through.
        Object poster = mainPoster.get(EventBus.getDefault());
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.setBoolean(poster, false);
        ScreenSettings.getInstance().reset();
        // The assertions after format and reset expect the flags back at this same value.
        ScreenSettings.getInstance().setFlags(16385);
        // With null features the main menu is not filtered; rowsAreLocked relies on rows 0 and 11
        // being present here.
        WifiFeatureRegistry.getInstance().setFeatures(null);
        BleFeatureRegistry.getInstance().setFeatures(null);
        // Registered before link() so that no event from the new link is missed.
        EventBusHelper.register(this);
        link();
    }

    @After
    public void tearDown() throws Exception {
        // Stops collecting before the screens are shut down, so their closing events stay out of
        // posted.
        EventBusHelper.unregister(this);
        // Screens left open would still hear the next test's events.
        for (ActivityController<UI_SettingsController> controller : opened) {
            // Pause, stop and destroy follow the activity lifecycle order; destroying also
            // unregisters each screen from the bus.
            controller.pause().stop().destroy();
        }
        // The list is static, so it must be emptied or the next test would destroy these screens
        // again.
        opened.clear();
        if (camera != null) {
            camera.close();
            // The lost socket ends the link and its keep-alive, which would otherwise reach the next.
            waitFor("link down", () -> WifiXmlKeepAlive.getInstance() == null
                    && !ConnectionStatus.getInstance().isWfdConnected());
        }
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        posted.add(event);
    }

    /** The request code of the last navigation request. */
    private int requested() {
        // -1 means no navigation was requested; a later request overwrites an earlier one, so the
        // last one wins. The back test expects -1 after only the submenu closes.
        int code = -1;
        for (EventMessage e : posted) {
            if (e instanceof ActivityMessage) {
                code = ((ActivityMessage) e).requestCode;
            }
        }
        return code;
    }

    /**
     * Filled by the link's response callback; await() consumes it, so a response taken while
     * searching for another id is gone.
     */
    private final LinkedBlockingQueue<Response> responses = new LinkedBlockingQueue<>();

    /** A new camera link, with no camera yet, whose responses go to MessageManager as in UI_ModeMain. */
    void link() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The singleton is cleared by reflection so that initialize builds a new link instead of
        // keeping the previous test's.
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Starts the new link from a disconnected state.
        ConnectionStatus.getInstance().setWfdConnected(false);
        MessageManager manager = MessageManager.getInstance(context);
        // Each response is queued for await() and also handed to MessageManager, so the app reacts
        // just as it would in use.
        AbilityInterface.initialize(context, response -> {
            responses.add(response);
            manager.handleResponse(response);
        });
    }

    /** Brings the link up to Wi-Fi Direct with the stand-in camera. */
    void connect() throws Exception {
        // A test may create the camera first to preset values; it is reused here.
        if (camera == null) camera = new StandInCamera(0);
        // The link reads the camera's port from these preferences, so this must be written before
        // any request is sent.
        RuntimeEnvironment.getApplication().getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit()
                .putInt("port", camera.getPort()).commit();
        AbilityInterface ability = AbilityInterface.getInstance();
        ability.sendMessage(new BleInitRequest());
        // Each step waits for the response with this id before sending the next request.
        await(responses, 289);
        ability.sendMessage(new BleScanStartRequest().setActive(true));
        // The camera chosen, as the pair screen does; the connection manager takes the link on
        // from the BLE connect to Wi-Fi Direct.
        CameraSession.getInstance().setDevice(((BleScanUpdate) await(responses, 292)).getDevice());
        ability.sendMessage(new BleConnectRequest(StandInCamera.ADDRESS));
        await(responses, 357);
        // It ends with the camera's settings read into the app.
        waitFor("settings read", () -> posted.stream().anyMatch(e -> e.getCode() == 12866));
        assertTrue(ability.isWifiOrWfdConnected());
    }

    /**
     * One 10 s deadline covers the whole wait; responses with other ids are dropped. Once the
     * remaining time is zero or negative, poll returns null at once and the call fails.
     */
    private static Response await(LinkedBlockingQueue<Response> responses, int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Response r;
        while ((r = responses.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (r.getMessageId() == id) {
                return r;
            }
        }
        throw new AssertionError("no response " + id);
    }

    /**
     * Polls every 10 ms and advances the main looper each time, so handler work posted from the
     * link's threads runs on the test thread; fails after 10 s.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the screen; with a link, the entry handshake (13313, answered 13329) ends the loading. */
    static UI_SettingsController open() throws InterruptedException {
        // setup() runs create, start and resume before the screen is recorded and returned.
        ActivityController<UI_SettingsController> controller = Robolectric.buildActivity(UI_SettingsController.class).setup();
        opened.add(controller);
        UI_SettingsController screen = controller.get();
        waitFor("entry handshake", () -> !loading(screen));
        return screen;
    }

    static boolean loading(UI_SettingsController screen) {
        // The content view holds more than one child while an overlay lies on top of the layout;
        // open, format and reset all wait for it to go.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 1;
    }

    private static ListView list(UI_SettingsController screen, int id) {
        ListView list = screen.findViewById(id);
        // 2000 px is tall enough that every main-menu row gets a child view, so a child's index
        // equals its adapter position.
        layout(list, 2000);
        return list;
    }

    /** Lays the list out 480 px wide and this high. */
    private static void layout(ListView list, int height) {
        // Exact specs force this size regardless of what the layout params ask for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    /** The main-menu row of the setting with this id. */
    static View row(UI_SettingsController screen, int settingId) {
        ListView list = list(screen, R.id.LV_setting_mainMenu);
        for (int i = 0; i < list.getCount(); i++) {
            // Returns null when the setting's row was left out, which the feature-filter test
            // relies on.
            if (((SettingItem) list.getItemAtPosition(i)).getValue() == settingId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void click(UI_SettingsController screen, int settingId) {
        ListView list = list(screen, R.id.LV_setting_mainMenu);
        View row = row(screen, settingId);
        // indexOfChild matches the position only because list() laid out every row.
        list.performItemClick(row, list.indexOfChild(row), 0);
        ShadowLooper.idleMainLooper();
    }

    private static void pick(UI_SettingsController screen, int option) {
        ListView list = list(screen, R.id.LV_setting_subMenu);
        // The option number serves as both child index and position, which holds while the whole
        // submenu fits in 2000 px.
        list.performItemClick(list.getChildAt(option), option, 0);
        ShadowLooper.idleMainLooper();
    }

    private static String detail(UI_SettingsController screen, int settingId) {
        return ((TextView) row(screen, settingId).findViewById(R.id.TV_settings_detail_item_detail)).getText().toString();
    }

    private static int title(UI_SettingsController screen, int settingId) {
        View row = row(screen, settingId);
        TextView title = row.findViewById(R.id.TV_settings_detail_item_title);
        // A row has one of two title views depending on its type; the colour comes from whichever
        // one exists.
        return (title != null ? title : (TextView) row.findViewById(R.id.TV_settings_next_item_title)).getCurrentTextColor();
    }

    private static Switch toggle(UI_SettingsController screen, int settingId) {
        return row(screen, settingId).findViewById(R.id.SW_settings_switch_item_title);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the click did not open a dialog.
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Confirms the dialog and runs only its answer, before the camera's can come in. */
    private static void confirmOnly() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one task only, leaving the overlay in view so the test can read its text before the
        // camera's answer is handled.
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /**
     * Gathers the text of every TextView under the view, in child order, without separators.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void eachCameraSettingReachesTheCameraAndShowsAfterReopening() throws Exception {
        // Created before connect() so that the preset WDR value is read in when the link comes up.
        camera = new StandInCamera(0);
        camera.set("cf_wdr", "switch", "on");
        connect();
        UI_SettingsController screen = open();
        // Each pair is a setting id and the option to pick in its submenu.
        int[][] picks = {{0, 2}, {1, 3}, {2, 2}, {3, 1}, {4, 0}};
        for (int[] p : picks) {
            click(screen, p[0]);
            assertTrue(screen.findViewById(R.id.LL_setting_subMenu).isShown());
            pick(screen, p[1]);
            screen.onBackPressed();
            assertFalse(screen.findViewById(R.id.LL_setting_subMenu).isShown());
        }
        // Rows 5 to 7 are switch rows; changing the switch is enough to send the value.
        toggle(screen, 5).setChecked(false);
        toggle(screen, 6).setChecked(true);
        toggle(screen, 7).setChecked(false);
        waitFor("self-timer", () -> "5".equals(camera.get("cf_selftimer", "selftimer_value")));
        waitFor("ISO", () -> "400".equals(camera.get("cf_iso", "val")));
        waitFor("time-lapse", () -> "30".equals(camera.get("cf_interval_rec_interval_time", "val")));
        waitFor("photo size", () -> "29".equals(camera.get("cf2_photo_resolution", "val")));
        waitFor("video size", () -> "UHD".equals(camera.get("cf_video_setting", "resolution")));
        waitFor("WDR", () -> "off".equals(camera.get("cf_wdr", "switch")));
        waitFor("shutter sound", () -> "off".equals(camera.get("cf_shutter_sound", "val")));
        // Back on screen, the rows show the new values.
        screen.onResume();
        assertEquals("5 s", detail(screen, 0));
        // PIP stays with the app, for live view to read.
        assertEquals(0, ScreenSettings.getInstance().getPip());
        // Picture-in-picture is kept in the app only; the camera's value stays off.
        assertEquals("off", camera.get("cf_pip_mode", "val"));

        screen.onBackPressed();
        // Leaving the main menu asks for live view, request code 8192.
        assertEquals(8192, requested());
        // A second screen, opened through a fresh entry handshake, must show the same values.
        UI_SettingsController again = open();
        assertEquals("5 s", detail(again, 0));
        assertEquals("400", detail(again, 1));
        assertEquals("30 s", detail(again, 2));
        assertEquals("Medium", detail(again, 3));
        assertEquals("3840×1920, 30 fps", detail(again, 4));
        assertFalse(toggle(again, 5).isChecked());
        assertTrue(toggle(again, 6).isChecked());
        assertFalse(toggle(again, 7).isChecked());
    }

    @Test
    public void aSubListTallerThanTheScreenShowsAndPicksItsLastRow() throws Exception {
        connect();
        UI_SettingsController screen = open();
        // Row 1 is ISO; its submenu is taller than the two-row view set up below.
        click(screen, 1);
        ListView sub = screen.findViewById(R.id.LV_setting_subMenu);
        int last = sub.getCount() - 1;
        // Room for two rows; scrolled to the end, the rows shown reuse the first rows' views.
        layout(sub, 112);
        while (sub.getLastVisiblePosition() < last) sub.scrollListBy(56);
        assertTrue(sub.getFirstVisiblePosition() > 0);
        for (int k = 0; k < sub.getChildCount(); k++) {
            SettingItem item = (SettingItem) sub.getItemAtPosition(sub.getFirstVisiblePosition() + k);
            assertEquals(screen.getString(item.getMin()),
                    ((TextView) sub.getChildAt(k).findViewById(R.id.TV_settings_radio_item_title)).getText().toString());
            // Reused row views must be rebound with their own title and radio state, not the first
            // rows'.
            assertEquals(item.isEnabled(), ((RadioButton) sub.getChildAt(k).findViewById(R.id.RB_settings_radio_item_radio)).isChecked());
        }
        View lastRow = sub.getChildAt(sub.getChildCount() - 1);
        sub.performItemClick(lastRow, last, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) lastRow.findViewById(R.id.RB_settings_radio_item_radio)).isChecked());
        // The stored ISO is the index of the option picked.
        assertEquals(last, ScreenSettings.getInstance().getIso());
        while (sub.getFirstVisiblePosition() > 0) sub.scrollListBy(-56);
        // After scrolling back, the first row's reused view must not keep the last row's check.
        assertFalse(((RadioButton) sub.getChildAt(0).findViewById(R.id.RB_settings_radio_item_radio)).isChecked());
    }

    @Test
    public void formatAndResetRunToTheirDoneEvents() throws Exception {
        connect();
        // The format must delete this file, so it is created first.
        File quickView = new File(PathConfig.rootPath + "QuickView.jpg");
        quickView.getParentFile().mkdirs();
        assertTrue(quickView.createNewFile());
        UI_SettingsController screen = open();
        click(screen, 8);
        confirmOnly();
        assertTrue(text(screen.findViewById(android.R.id.content)).contains("Formatting"));
        // The flags hold a different value while the format runs and return to the start value
        // when it ends.
        assertEquals(16387, ScreenSettings.getInstance().getFlags());
        waitFor("format done", () -> !loading(screen));
        assertFalse(quickView.exists());
        // The event with code 13066 must have been posted by the format's end.
        assertTrue(posted.stream().anyMatch(e -> e.getCode() == 13066));
        assertEquals(16385, ScreenSettings.getInstance().getFlags());

        // Camera and app are both set away from auto, so the reset shows on both sides.
        camera.set("cf_iso", "val", "800");
        ScreenSettings.getInstance().setIso(4);
        click(screen, 9);
        confirmOnly();
        assertTrue(text(screen.findViewById(android.R.id.content)).contains("Resetting"));
        waitFor("reset done", () -> !loading(screen));
        assertEquals("auto", camera.get("cf_iso", "val"));
        assertEquals("Auto", detail(screen, 1));
        assertEquals(16385, ScreenSettings.getInstance().getFlags());
    }

    @Test
    public void resetDialogsClearsTheStoredAnswersWithoutALink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("KEY_DIALOG", Context.MODE_PRIVATE).edit()
                .putBoolean("shareUseSnsDontAsk", true).putBoolean("shareMobileDontAsk", true).commit();
        // No connect() here, so the screen runs with no link.
        UI_SettingsController screen = open();
        click(screen, 10);
        confirm();
        // Confirming clears every stored dialog answer.
        assertTrue(PrefsUtil.getDialogPrefs(screen).getAll().isEmpty());
        click(screen, 11);
        // Row 11 sends request code 17152 and starts the About screen.
        assertEquals(17152, requested());
        assertEquals(UI_AboutController.class.getName(),
                Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsAreLockedWithoutALinkAndLeftOutWithoutTheirFeature() throws Exception {
        UI_SettingsController screen = open();
        // Without a link the row is locked, so clicking it opens no submenu.
        click(screen, 0);
        assertFalse(screen.findViewById(R.id.LL_setting_subMenu).isShown());
        // A locked row is drawn grey; row 11, which does not need the camera, keeps the dark
        // colour.
        assertEquals(0xFFC0C0C0, title(screen, 0));
        assertEquals(0xFF2B2B2B, title(screen, 11));

        // With features set, only the rows whose features are listed appear on a newly opened
        // screen.
        WifiFeatureRegistry.getInstance().setFeatures(List.of(0x2026));
        BleFeatureRegistry.getInstance().setFeatures(List.of(0x100C));
        UI_SettingsController filtered = open();
        assertNull(row(filtered, 0));
        assertTrue(row(filtered, 1) != null && row(filtered, 9) != null && row(filtered, 6) != null);
        assertNull(row(filtered, 8));
        assertTrue(row(filtered, 10) != null && row(filtered, 11) != null);
    }

    @Test
    public void backLeavesTheSubMenuThenTheScreenAndWifiLossLocksTheMainMenu() throws Exception {
        connect();
        // Interval 1 shows as "10 s" on the time-lapse row.
        ScreenSettings.getInstance().setTimeLapseInterval(1);
        UI_SettingsController screen = open();
        assertEquals("10 s", detail(screen, 2));
        click(screen, 2);
        assertTrue(screen.findViewById(R.id.LL_setting_subMenu).isShown());
        screen.onBackPressed();
        assertTrue(screen.findViewById(R.id.LL_setting_mainMenu).isShown());
        // The first back only closes the submenu and requests no navigation.
        assertEquals(-1, requested());
        screen.onBackPressed();
        assertEquals(8192, requested());

        click(screen, 2);
        // An event with code 12838 closes an open submenu and returns to the main menu.
        EventBusHelper.post(new EventMessage(12838));
        ShadowLooper.idleMainLooper();
        assertFalse(screen.findViewById(R.id.LL_setting_subMenu).isShown());
        assertTrue(screen.findViewById(R.id.LL_setting_mainMenu).isShown());
        // The rows are locked and the camera values go back to their defaults.
        assertEquals(0xFFC0C0C0, title(screen, 2));
        // "60 s" is the time-lapse value shown once the defaults are restored.
        assertEquals("60 s", detail(screen, 2));
    }
}
