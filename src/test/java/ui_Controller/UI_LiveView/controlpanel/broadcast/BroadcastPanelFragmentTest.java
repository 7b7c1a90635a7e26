/*
 * Runs live view's broadcast panel against a StandInCamera and LivePlatforms. setUp brings the
 * link up as the live-view test does, installs the platforms, sets up the Facebook init provider,
 * clears BroadcastControllerFactory's cached instance and sets CameraSession to mode 1. openWizard
 * opens the activity, selects picker position 2 and answers the broadcast dialog to get the
 * wizard's intent. Each test then returns a result to that intent with receiveResult and drives
 * pause, resume, share and stop through the panel's keys. Streaming is measured by parsing the FLV
 * bytes each platform received and counting video tags that carry frames.
 */
package ui_Controller.UI_LiveView.controlpanel.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.medion.panorama360.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import ability.events.wifi.control.ConnectionStatus;
import ability.message.RemoteMessages.Response;
import ability.message.status.BleConnectRequest;
import app.ble.device.model.BleDevice;
import ability.message.status.BleInitRequest;
import ability.message.status.BleScanStartRequest;
import app.ability.AbilityInterface;
import app.ability.Protocol;
import camera.StandInCamera;
import platforms.LivePlatforms;
import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.UI_BroadcastController;
import ui_Controller.UI_LiveView.UI_LiveViewController;
import ui_Controller.UI_LiveView.View.ShootingModePicker.PickerLayoutManager;
import ui_Controller.UI_LiveView.View.ShootingModePicker.ShootingModePicker;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.UI_LiveView.callbacks.LiveViewModeManager;
import ui_Controller.manager.MessageManager;
import ui_Controller.settings.AppState;
import ui_Controller.settings.CameraSession;

/** Live view's broadcast panel, with the link connected to the stand-in camera and platforms. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastPanelFragmentTest {
    /**
     * Filled by the link's callback after MessageManager has handled each response; await consumes
     * it.
     */
    private final LinkedBlockingQueue<Response> responses = new LinkedBlockingQueue<>();
    private StandInCamera camera;
    private LivePlatforms platforms;
    private ActivityController<UI_LiveViewController> controller;
    private UI_LiveViewController activity;
    /**
     * Set by openWizard; tests use them after the wizard's result has been returned.
     */
    private BroadcastPanelFragment panel;
    private ImageView shutter;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        camera = new StandInCamera(0);
        app.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit().putInt("port", camera.getPort()).commit();
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Cleared so initialize builds a new link for this test.
        instance.set(null, null);
        ConnectionStatus.getInstance().setWfdConnected(false);
        final MessageManager manager = MessageManager.getInstance(app);
        AbilityInterface ability = AbilityInterface.initialize(app, r -> {
            manager.handleResponse(r);
            responses.add(r);
        });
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
        // The order matters: await(357) drops any response it passes over, including one with id
        // 8704.
        await(8704);
        platforms = new LivePlatforms();
        // Installed after the link is up and before the Facebook provider is set up.
        platforms.install();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.medion.panorama360.FacebookInitProvider");
        Field cached = BroadcastControllerFactory.class.getDeclaredField("liveInstance");
        cached.setAccessible(true);
        // Clearing the static cache means getInstance cannot return a service made with an earlier
        // test's activity.
        cached.set(null, null);
        AppState.getInstance().setTag(null);
        AppState.getInstance().setExtra(null);
        // The camera-mode test sets 0 and then expects stopping the broadcast to bring it back to
        // 1.
        CameraSession.getInstance().setMode(1);
    }

    @After
    public void tearDown() throws Exception {
        // As on a disconnect, with the screen still up: requests still waiting give up.
        EventMessage disconnect = new EventMessage(12838);
        disconnect.setPayload(0);
        // Posted while the screen is still up, then given time and a looper run before the
        // activity is destroyed.
        EventBusHelper.post(disconnect);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LiveViewModeManager.getInstance().reset();
        camera.close();
        platforms.close();
        waitFor("the link down", () -> !AbilityInterface.getInstance().isWifiOrWfdConnected());
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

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

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 8 s here rather than 5, as streaming and camera answers take longer.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(10);
        }
    }

    private static int resId(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** FLV video tags carrying frames (AVC NALU packets). */
    private static int videoFrames(byte[] flv) {
        int count = 0;
        for (int at = 13; at + 12 < flv.length; ) {
            // Tag data size: three bytes at offsets 1 to 3, big-endian.
            int size = (flv[at + 1] & 0xff) << 16 | (flv[at + 2] & 0xff) << 8 | flv[at + 3] & 0xff;
            // Type 9 is a video tag; its second data byte is the AVC packet type, where 1 marks a
            // frame rather than a sequence header.
            if (flv[at] == 9 && flv[at + 12] == 1) {
                count++;
            }
            at += 11 + size + 4;
        }
        return count;
    }

    private int streamed() {
        int frames = 0;
        // Takes the highest count of any platform rather than the sum, so the value tracks the
        // stream that got furthest.
        for (String key : platforms.keys()) {
            frames = Math.max(frames, videoFrames(platforms.received(key)));
        }
        return frames;
    }

    /** Live view's broadcast panel, its broadcast key pressed: the wizard it opens. */
    private Intent openWizard() throws Exception {
        controller = Robolectric.buildActivity(UI_LiveViewController.class).setup();
        activity = controller.get();
        // Waits for the camera's live view only; the panel comes after the mode switch below.
        waitFor("live view", () -> "on".equals(camera.get("cf2_mode_switch", "liveview_enable")));
        ShootingModePicker picker = activity.findViewById(R.id.shootingModePicker);
        Field listener = picker.getLayoutManager().getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        ((PickerLayoutManager.PositionListener) listener.get(picker.getLayoutManager())).onPositionSelected(2);
        waitFor("the broadcast panel", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.control_panel_container) instanceof BroadcastPanelFragment);
        panel = (BroadcastPanelFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.control_panel_container);
        shutter = panel.getView().findViewById(R.id.shutterKey);

        // The broadcast key asks first, then opens the wizard.
        shutter.performClick();
        waitFor("the broadcast dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(UI_BroadcastController.class.getName(), wizard.getComponent().getClassName());
        return wizard;
    }

    @Test
    public void broadcastsLiveViewToFacebookPausesResumesAndStops() throws Exception {
        Intent wizard = openWizard();

        // The wizard's steps 4 and 5 for Facebook, through its service: the live video, the stream
        // and the camera's live view for it; then its result.
        AccessToken.setCurrentAccessToken(new AccessToken("stand-in-token", FacebookSdk.getApplicationId(), "100",
                Arrays.asList("email", "publish_video"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        Profile.setCurrentProfile(new Profile("100", "Stand-in", null, "User", "Stand-in User", null));
        BroadcastService service = BroadcastControllerFactory.getInstance(activity);
        // Each step's result is queued; each poll in the waits removes one entry, so a result
        // other than TRUE is dropped and the wait goes on.
        final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        LiveViewCallback step = new LiveViewCallback() {
            @Override
            public void onResult(Object o) {
                results.add(o);
            }
        };
        service.setDefaultMessage("Stand-in title");
        service.scheduleCheckB(step);
        waitFor("the live video", () -> Boolean.TRUE.equals(results.poll()));
        service.delayedDisable(step);
        waitFor("the camera's live view for the broadcast", () -> Boolean.TRUE.equals(results.poll()));
        Intent result = new Intent().putExtra("result", true).putExtra("platform", 1);
        // The wizard's result comes back with request code 123, result true and platform 1.
        shadowOf(activity).receiveResult(wizard, 123, result);

        // At least 10 frame tags must reach a platform before pause is tried.
        waitFor("live view frames on the platform", () -> streamed() >= 10);
        assertEquals(R.drawable.shooting_shutter_pause, resId(shutter));

        shutter.performClick();
        // A paused broadcast sets the count to 2 and resuming sets it back to 1.
        assertEquals(R.drawable.shooting_shutter_live, resId(shutter));
        assertEquals(2, AppState.getInstance().count);
        final int beforePause = streamed();
        // Frames keep arriving while paused, so the wait needs more than 5 new ones.
        waitFor("paused frames still on the platform", () -> streamed() > beforePause + 5);
        shutter.performClick();
        assertEquals(R.drawable.shooting_shutter_pause, resId(shutter));
        assertEquals(1, AppState.getInstance().count);

        // The share key: the live video's link goes to the chosen app as text; a tap outside closes the sheet.
        activity.getSharedPreferences("KEY_DIALOG", Context.MODE_PRIVATE).edit()
                .putBoolean("shareUseSnsDontAsk", true).putBoolean("shareMobileDontAsk", true).commit();
        panel.getView().findViewById(R.id.galleryKey).performClick();
        activity.findViewById(R.id.IB_Share_ETC).performClick();
        // The started activity carries the send intent as EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.facebook.com/videos/"));
        long t = SystemClock.uptimeMillis();
        // A touch down at (1,1) on the sheet removes its layout from the activity.
        activity.findViewById(R.id.LL_Share_Layout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(activity.findViewById(R.id.LL_Share_Layout));

        panel.getView().findViewById(R.id.settingKey).performClick();
        // The setting key stops the broadcast: the count goes to 0 and the shutter shows the live
        // icon again.
        waitFor("the live state again", () -> AppState.getInstance().count == 0
                && resId(shutter) == R.drawable.shooting_shutter_live);
        final int stopped = streamed();
        // 300 ms with no new frames shows the stream has ended.
        Thread.sleep(300);
        assertEquals(stopped, streamed());
    }

    @Test
    public void cameraModePausesResumesAndStopsTheCameraBroadcast() throws Exception {
        Intent wizard = openWizard();
        // The wizard's step 5 in camera mode (13840): the camera broadcasts. Sent here straight, as
        // every app instance of the run stays registered on the bus and would send it again.
        CameraSession.getInstance().setMode(0);
        // The mode is set to 0 first, so the panel handles pause and stop as a camera broadcast.
        AbilityInterface.getInstance().sendMessage(new Protocol.CameraModeMessage(7));
        waitFor("the camera broadcasting", () -> "live".equals(camera.getBroadcast()));
        shadowOf(activity).receiveResult(wizard, 123, new Intent().putExtra("result", true).putExtra("platform", 1));

        // Pause and resume: the shutter waits for the camera's answer.
        shutter.performClick();
        // The shutter stays disabled until the camera answers, so each state is checked after it
        // comes back on.
        assertFalse(shutter.isEnabled());
        waitFor("the camera paused", () -> shutter.isEnabled());
        assertEquals("paused", camera.getBroadcast());
        shutter.performClick();
        assertFalse(shutter.isEnabled());
        waitFor("the camera live again", () -> shutter.isEnabled());
        assertEquals("live", camera.getBroadcast());

        // Stop: the camera stops, leaves its access point and the panel is back to live view.
        panel.getView().findViewById(R.id.settingKey).performClick();
        waitFor("the live state again", () -> AppState.getInstance().count == 0
                && resId(shutter) == R.drawable.shooting_shutter_live);
        // Stopping also returns CameraSession to mode 1.
        assertEquals("off", camera.getBroadcast());
        assertEquals(1, CameraSession.getInstance().getMode());
    }
}
