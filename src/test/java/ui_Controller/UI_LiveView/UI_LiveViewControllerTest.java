/*
 * Drives UI_LiveViewController under Robolectric against a StandInCamera reached on a local port.
 * setUp resets the AbilityInterface singleton and the bus's main-thread poster, then brings the
 * link up with a chain of requests, each followed by a wait for a response id. tearDown posts a
 * disconnect event, resets the mode and self-timer singletons, closes the camera and waits for the
 * link to drop. Tests open the activity, press views or call the picker's listener directly, and
 * poll with waitFor, which runs the main looper between checks, because camera answers arrive on
 * other threads and reach the screen only when the looper runs. Camera-side results are read back
 * through camera.get and the camera's files.
 */
package ui_Controller.UI_LiveView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.medion.panorama360.R;

import GeneralFunction.player.source.MediaSourceManager;
import GeneralFunction.player.source.type.TrackSource;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import ability.events.wifi.control.ConnectionStatus;
import ability.message.RemoteMessages.Response;
import ability.message.status.BleConnectRequest;
import app.ble.device.model.BleDevice;
import ui_Controller.settings.CameraSession;
import ability.message.status.BleInitRequest;
import ability.message.status.BleScanStartRequest;
import app.ability.AbilityInterface;
import camera.StandInCamera;
import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.Group;
import ui_Controller.UI_CameraPair.UI_CameraPairController;
import ui_Controller.UI_Gallery.UI_EditorGallery.UI_MakeVideo.View.UI_MakeVideoController;
import ui_Controller.UI_Gallery.UI_SingleGallery.UI_SingleGalleryController;
import ui_Controller.UI_Gallery.UI_PhoneGallery.UI_PhoneGalleryController;
import ui_Controller.UI_LiveView.View.ShootingModePicker.PickerLayoutManager;
import ui_Controller.UI_LiveView.View.ShootingModePicker.ShootingModePicker;
import ui_Controller.UI_LiveView.callbacks.LiveViewModeManager;
import ui_Controller.UI_LiveView.capture.CapturePanelFragment;
import ui_Controller.UI_LiveView.controlpanel.recording.RecordingPanelFragment;
import ui_Controller.UI_LiveView.preview.LiveViewFragment;
import ui_Controller.UI_Setting.UI_SettingsController;
import ui_Controller.config.PathConfig;
import ui_Controller.manager.MessageManager;
import ui_Controller.settings.AppState;
import ui_Controller.settings.ScreenSettings;

/** The live view's jobs, with the app's link connected to the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class UI_LiveViewControllerTest {
    /**
     * Every Response the link delivers lands here after MessageManager has handled it; await takes
     * from this queue and throws away each response it passes over.
     */
    private final LinkedBlockingQueue<Response> responses = new LinkedBlockingQueue<>();
    private StandInCamera camera;
    /**
     * Kept so tearDown can finish the activity's lifecycle; tests that destroy the activity
     * themselves set it to null so it is not destroyed twice.
     */
    private ActivityController<UI_LiveViewController> controller;
    private UI_LiveViewController activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bus hands events to the main thread through a handler; one whose message went with
        // an earlier test's looper would wait for it for ever.
        Object mainPoster = field(EventBus.getDefault(), "mainThreadPoster");
        Field active = mainPoster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        // With the flag false, the next main-thread post queues a fresh handler message on this
        // test's looper instead of counting on one already pending.
        active.setBoolean(mainPoster, false);
        camera = new StandInCamera(0);
        // commit writes synchronously, so the camera's port is stored before the link is
        // initialised below.
        app.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit().putInt("port", camera.getPort()).commit();
        // The link is a process singleton: each test makes it afresh, answering as UI_ModeMain does.
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes no owner object; clearing it lets initialize build a
        // new link for this test.
        instance.set(null, null);
        // ConnectionStatus is a singleton too and outlives each test, so its flag is cleared along
        // with the link.
        ConnectionStatus.getInstance().setWfdConnected(false);
        final MessageManager manager = MessageManager.getInstance(app);
        // Each response goes to MessageManager first, as in the app, and only then into the queue,
        // so by the time await sees a response the app has already acted on it.
        AbilityInterface ability = AbilityInterface.initialize(app, r -> {
            manager.handleResponse(r);
            responses.add(r);
        });
        ability.sendMessage(new BleInitRequest());
        // Each request is sent only after the previous one's answer has arrived, so the steps run
        // strictly in order.
        await(289);
        ability.sendMessage(new BleScanStartRequest().setActive(true));
        // The camera chosen, as the pair screen does; the connection manager takes the link on from
        // the BLE connect to Wi-Fi Direct and reads the camera's settings.
        await(292);
        BleDevice device = new BleDevice();
        device.address = StandInCamera.ADDRESS;
        device.info.host = "127.0.0.1";
        device.info.port = camera.getPort();
        CameraSession.getInstance().setDevice(device);
        ability.sendMessage(new BleConnectRequest(StandInCamera.ADDRESS));
        await(357);
        // await(357) drops every response it passes over, so this line succeeds only if 8704
        // arrives after 357; the reverse order would time out here.
        await(8704);
        assertTrue(ability.isWifiOrWfdConnected());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The activity ends first, so its views stop reacting before the disconnect event and
            // the camera's close below.
            controller.pause().stop().destroy();
        }
        // As on a disconnect: a request still waiting for its answer gives up, and the app starts
        // over in photo mode.
        EventMessage disconnect = new EventMessage(12838);
        disconnect.setPayload(0);
        EventBusHelper.post(disconnect);
        // The mode and self-timer singletons go back to their start values; a test that set the
        // self timer would otherwise leave it on for the next one.
        LiveViewModeManager.getInstance().reset();
        ScreenSettings.getInstance().setSelfTimer(0);
        camera.close();
        // What the camera sent last is handed on before the next test (the bus delivers to the
        // main thread by a handler that must not be left waiting).
        waitFor("the link down", () -> !AbilityInterface.getInstance().isWifiOrWfdConnected());
        // The short sleep gives the link's threads time to post their last events, which idling
        // the main looper then delivers.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls with whatever time is left of a 5 s deadline. A response with another id is discarded
     * and polling continues; poll returns null once time runs out, which ends the loop in an
     * AssertionError naming the id in hex (289 gives "no answer 0x121").
     */
    private void await(int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Response r;
        while ((r = responses.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (r.getMessageId() == id) {
                return;
            }
        }
        throw new AssertionError("no answer 0x" + Integer.toHexString(id));
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is idled before each check so posted work runs first. The condition is
            // tested before the deadline, so it still passes if it becomes true on the last pass.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(10);
        }
    }

    /**
     * The container's fragment is swapped on each mode change, so its class tells which mode the
     * screen is in.
     */
    private Fragment panel() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.control_panel_container);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The shadow records the resource a drawable was made from, so the image shown can be compared
     * with an R.drawable constant.
     */
    private static int resId(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * getDeclaredField looks only at the owner's runtime class, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Opens live view as the launch screen does, and waits for the camera's photo mode. */
    private void open() throws InterruptedException {
        // setup() runs the activity through create, start, resume and visible, as a launch would.
        controller = Robolectric.buildActivity(UI_LiveViewController.class).setup();
        activity = controller.get();
        // Both parts are needed: the capture panel is shown and the camera reports live view
        // enabled, which happen separately.
        waitFor("photo mode", () -> panel() instanceof CapturePanelFragment
                && "on".equals(camera.get("cf2_mode_switch", "liveview_enable")));
    }

    /** Picks a mode on the picker, as its layout manager reports a settled item. */
    private void pick(int position, Class<?> panel, String photoType, String videoType) throws Exception {
        ShootingModePicker picker = view(R.id.shootingModePicker);
        ((PickerLayoutManager.PositionListener) field(picker.getLayoutManager(), "listener")).onPositionSelected(position);
        // The fragment swap and the camera's two type settings change separately, so the wait
        // covers all three.
        waitFor("mode " + position, () -> panel.isInstance(panel())
                && photoType.equals(camera.get("cf2_mode_switch", "photo_type"))
                && videoType.equals(camera.get("cf2_mode_switch", "video_type")));
    }

    @Test
    public void opensWithTheCameraConnectedShowsItsFramesAndTogglesPip() throws Exception {
        open();
        assertEquals(View.INVISIBLE, view(R.id.FL_NoConnectionLayout).getVisibility());
        // Four items, matching positions 0 to 3 used by pick in the mode test.
        assertEquals(4, ((ShootingModePicker) view(R.id.shootingModePicker)).getAdapter().getItemCount());

        // The player and its source manager are private, so they are reached by two reflective
        // reads.
        MediaSourceManager sources = (MediaSourceManager) field(field(activity, "mediaPlayer"), "mediaSourceManager");
        // Passes once the player's target is a TrackSource holding a non-empty frame, meaning
        // camera data reached the player.
        waitFor("a camera frame in the player", () -> sources.getTargetSource() instanceof TrackSource
                && ((TrackSource) sources.getTargetSource()).frame.data.length > 0);

        boolean pip = AppState.getInstance().isEnabled();
        view(R.id.pip_button).performClick();
        // idleFor moves the main looper's clock 600 ms ahead, so work the click delayed runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Compares with the state read before the click, so the test holds whichever way the state
        // started.
        assertEquals(!pip, AppState.getInstance().isEnabled());
    }

    @Test
    public void theCamerasStatusShowsBatteryAndMemoryFull() throws Exception {
        open();
        camera.pushStatus(5);
        waitFor("battery", () -> view(R.id.battery).getVisibility() == View.VISIBLE);
        // A status of 5 must show the shooting_battery_3 icon; the lower status pushed next must
        // change it to shooting_battery_1.
        assertEquals(R.drawable.shooting_battery_3, resId(view(R.id.battery)));
        camera.pushStatus(2);
        waitFor("low battery", () -> resId(view(R.id.battery)) == R.drawable.shooting_battery_1);

        camera.pushMemoryFull();
        waitFor("memory full", () -> view(R.id.memory_full).getVisibility() == View.VISIBLE);
    }

    @Test
    public void switchingToEachModeSwitchesTheCamera() throws Exception {
        open();
        // The order visits each picker position once; position 2 is checked only as some Fragment,
        // and each pick waits for the camera's photo and video types.
        pick(1, RecordingPanelFragment.class, "photo_none", "video_normal");
        pick(3, LiveViewFragment.class, "photo_timelapse", "video_none");
        pick(2, Fragment.class, "photo_none", "video_none");
        // Position 2 switches the camera's mode value to "camera", and going back to position 0
        // sets it to "remote".
        assertEquals("camera", camera.get("cf2_mode_switch", "mode"));
        pick(0, CapturePanelFragment.class, "photo_single", "video_none");
        assertEquals("remote", camera.get("cf2_mode_switch", "mode"));
    }

    @Test
    public void aPhotoWithAndWithoutSelfTimerShowsTheCamerasPicture() throws Exception {
        open();
        File quickView = new File(PathConfig.quickViewFolder, "QuickView.jpg");
        // The thumbnail file is deleted first, so the bytes compared below come from this shot.
        quickView.delete();
        ImageView gallery = panel().getView().findViewById(R.id.galleryKey);
        panel().getView().findViewById(R.id.shutterKey).performClick();
        waitFor("the thumbnail", () -> gallery.getDrawable() instanceof RoundedBitmapDrawable);
        // The quick-view file must match byte for byte the picture the camera saved under the
        // expected name.
        assertArrayEquals(Files.readAllBytes(camera.getFile("DCIM/100MEDIA/IMG_0002.JPG").toPath()),
                Files.readAllBytes(quickView.toPath()));

        // Self-timer 2 s: two white countdown frames, then the photo.
        ScreenSettings.getInstance().setSelfTimer(1);
        // Looked up again after the first shot rather than reused.
        ImageView shutter = panel().getView().findViewById(R.id.shutterKey);
        shutter.performClick();
        waitFor("2 s left", () -> resId(shutter) == R.drawable.shooting_shutter_selftimer_white_2);
        waitFor("1 s left", () -> resId(shutter) == R.drawable.shooting_shutter_selftimer_white_1);
        // The last wait needs both the third picture on the camera and the shutter back to its
        // plain self-timer icon.
        waitFor("the second photo", () -> camera.getFile("DCIM/100MEDIA/IMG_0003.JPG").exists()
                && resId(shutter) == R.drawable.shooting_shutter_selftimer_white);
    }

    @Test
    public void aPhotoStillBeingTakenWhenTheScreenCloses() throws Exception {
        open();
        File quickView = new File(PathConfig.quickViewFolder, "QuickView.jpg");
        quickView.delete();
        panel().getView().findViewById(R.id.shutterKey).performClick();
        // The panel goes before the capture reports its start and end.
        controller.pause().stop().destroy();
        controller = null;
        waitFor("the camera's picture", quickView::exists);
        // Moves the clock ahead and runs what is left, so any late callbacks to the gone panel
        // execute inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordingShowsItsTimeAndStorageAndStops() throws Exception {
        open();
        pick(1, RecordingPanelFragment.class, "photo_none", "video_normal");
        View panel = panel().getView();
        panel.findViewById(R.id.shutterKey).performClick();
        TextView time = panel.findViewById(R.id.recordingTime);
        TextView space = panel.findViewById(R.id.remain_space);
        // Recording counts as started once the time shows 00:01 and the space text starts with "1
        // MB / ".
        waitFor("1 s and 1 MB recorded", () -> time.getVisibility() == View.VISIBLE
                && "00:01".equals(time.getText().toString()) && space.getText().toString().startsWith("1 MB / "));

        panel.findViewById(R.id.shutterKey).performClick();
        // After the second click, the time hides, the gallery key returns and exactly one VID_
        // file exists on the camera.
        waitFor("stopped", () -> time.getVisibility() == View.INVISIBLE
                && panel.findViewById(R.id.galleryKey).getVisibility() == View.VISIBLE
                && camera.getFile("DCIM/100MEDIA").list((d, n) -> n.startsWith("VID_")).length == 1);
    }

    /**
     * volatile, so a write from whatever thread the bus delivers on is seen by the waitFor loop on
     * the test thread.
     */
    private volatile boolean galleryLoaded;

    /** The camera's database has been rebuilt into gallery 0 in full (13159). */
    @Subscribe
    public void onEvent(EventMessage event) {
        // Any other event code leaves the flag unchanged.
        if (event.getCode() == 13159) galleryLoaded = true;
    }

    @Test
    public void aTimelapseStartedFromThePanelIsOneGroupOfTheCameraThatMakeVideoOpens() throws Exception {
        // Set before open, so the camera already has the interval when the time-lapse starts.
        camera.set("cf_interval_rec_interval_time", "val", "1");
        open();
        pick(3, LiveViewFragment.class, "photo_timelapse", "video_none");
        panel().getView().findViewById(R.id.shutterKey).performClick();
        ShadowLooper.idleMainLooper();
        // The shutter first opens a dialog, and the time-lapse starts only once its positive
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a single folder in DCIM/100MEDIA holding at least three files.
        waitFor("three photos", () -> camera.getFile("DCIM/100MEDIA").listFiles(File::isDirectory).length == 1
                && camera.getFile("DCIM/100MEDIA").listFiles(File::isDirectory)[0].list().length >= 3);

        // The gallery loads the camera's database; the time-lapse is one group, whose make video key
        // in the single viewer opens the make video screen on its photos. (Earlier tests'
        // Applications leave the bus first, or each would hand the request on again.)
        for (Object old : ((Map<?, ?>) field(EventBus.getDefault(), "typesBySubscriber")).keySet().toArray()) {
            // Only Application objects from earlier tests are removed; the current one stays
            // registered.
            if (old instanceof Application && old != RuntimeEnvironment.getApplication()) EventBusHelper.unregister(old);
        }
        // The test subscribes only while it waits for the gallery event, and unsubscribes before
        // it opens other screens.
        EventBusHelper.register(this);
        EventBusHelper.post(new EventMessage(13065));
        DatabaseAPI db = DatabaseAPI.getInstance();
        // Needs the load event plus one date holding two groups: the time-lapse and the earlier
        // content.
        waitFor("the time-lapse group", () -> galleryLoaded && db.getGallery(0).getFileDateList().size() == 1
                && db.getGallery(0).getFileDateList().get(0).getGroupList().size() == 2);
        EventBusHelper.unregister(this);
        Group group = db.getGallery(0).getFileDateList().get(0).getGroupList().get(0);
        // The two groups come in no fixed order, so whichever has file type 2 is taken.
        group = group.getFileType() == 2 ? group : db.getGallery(0).getFileDateList().get(0).getGroupList().get(1);
        assertEquals(2, group.getFileType());
        assertTrue(group.getFileList().size() >= 3);
        // Both extras are put as long; startingPage 1 opens the viewer on that page.
        Intent intent = new Intent(activity, UI_SingleGalleryController.class)
                .putExtra("groupIndex", (long) group.getIndex()).putExtra("startingPage", 1L);
        UI_SingleGalleryController viewer = Robolectric.buildActivity(UI_SingleGalleryController.class, intent).setup().get();
        viewer.findViewById(R.id.IV_Toolbar_Make_Video).performClick();
        // The key starts an activity; the test waits until one is recorded, then builds it from
        // that intent.
        waitFor("make video", () -> shadowOf(viewer).peekNextStartedActivity() != null);
        UI_MakeVideoController make = Robolectric.buildActivity(UI_MakeVideoController.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        // The end frame is the last index: a group of 5 files gives 4.
        assertEquals(group.getFileList().size() - 1, make.getEndFrame());
    }

    @Test
    public void theEffectMenuSendsEvWhiteBalanceAndFilterToTheCamera() throws Exception {
        open();
        panel().getView().findViewById(R.id.effectKey).performClick();
        ShadowLooper.idleMainLooper();
        View menu = activity.getSupportFragmentManager().findFragmentById(R.id.effectMenu).getView();
        assertEquals(View.VISIBLE, menu.getVisibility());

        ((SeekBar) ((ViewGroup) menu.findViewById(R.id.ev)).getChildAt(0)).setProgress(9);
        waitFor("EV +1", () -> "4".equals(camera.get("cf_evb", "val")));
        ((RecyclerView) menu.findViewById(R.id.wb_recyclerview)).getChildAt(2).performClick();
        waitFor("cloudy", () -> "3".equals(camera.get("cf_white_balance", "val")));
        ((RecyclerView) menu.findViewById(R.id.filter_recyclerview)).getChildAt(3).performClick();
        // Only checks that the filter left "original", not which value it took.
        waitFor("black tea", () -> !"original".equals(camera.get("cf_effect_filter", "val")));
    }

    @Test
    public void theCameraGoingAwayShowsNoConnectionAndATapOpensCameraPair() throws Exception {
        open();
        // The screen draws no frame till it is gone, so an animation the link's loss starts ends then.
        ShadowChoreographer.setPaused(true);
        camera.close();
        waitFor("no connection", () -> view(R.id.FL_NoConnectionLayout).getVisibility() == View.VISIBLE);
        // The tap must start the camera pair screen and finish live view.
        view(R.id.FL_NoConnectionLayout).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UI_CameraPairController.class.getName(), next.getComponent().getClassName());
        assertEquals(8192, next.getIntExtra("previousActivity", 0));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        // Frames resume only after the activity is gone, and one second of looper time lets the
        // paused animations end.
        ShadowChoreographer.setPaused(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void twoBacksExitAndTheKeysOpenGalleryAndSettings() throws Exception {
        open();
        // The first back shows the toast and keeps the screen; the second finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.message_01_00), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The keys still start their screens after finishing has begun; each started intent is
        // taken off the queue in turn.
        panel().getView().findViewById(R.id.galleryKey).performClick();
        assertEquals(UI_PhoneGalleryController.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        panel().getView().findViewById(R.id.settingKey).performClick();
        assertEquals(UI_SettingsController.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWakeUpWarningFromTheConnectionScreenIsShown() throws Exception {
        // The two extras make the activity show a warning dialog on open, checked by its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_LiveViewController.class)
                .putExtra("isShowWakeupWrongStatus", true).putExtra("wakeupStatus", 17);
        controller = Robolectric.buildActivity(UI_LiveViewController.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_05_00),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
    }
}
