/*
 * Exercises the live broadcast wizard and its service against a StandInCamera and LivePlatforms,
 * whose root URL is stored as youtube_root_url. setUp stores the camera port, rebuilds the
 * AbilityInterface singleton, clears the service cached in BroadcastControllerFactory and the
 * AppState tag and extra, so each test gets a fresh service bound to its own first activity;
 * tearDown posts event 12838 and closes platforms and camera. Streaming tests feed frames built by
 * frame(i) through bindSdkListener and count the FLV video tags the platforms received. UI tests
 * answer activities started for result with answer, which builds the requested screen, lets a
 * lambda act and hands back its result.
 */
package ui_Controller.UI_Broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cytaren.abilitybroadcastsdk.util.PacketBuffer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.WebDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ability.AbilityInterface;
import camera.StandInCamera;
import ability.message.RemoteMessages.Response;
import ability.message.status.BleConnectRequest;
import ability.message.status.BleInitRequest;
import ability.message.status.BleScanStartRequest;
import app.ble.device.model.BleDevice;
import platforms.LivePlatforms;
import ui_Controller.manager.MessageManager;
import com.medion.panorama360.R;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import ui_Controller.UI_Broadcast.model.BroadcastInfo;
import ui_Controller.UI_Broadcast.pages.BroadcastFlowFragment;
import ui_Controller.UI_Broadcast.state.BroadcastState;
import ui_Controller.UI_LiveBroadcastSetting.UI_LiveBroadcastTitleDesSettingController;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.settings.AppState;
import ui_Controller.settings.CameraSession;

/** The broadcast wizard and its service, with the stand-in camera and platforms. */
@RunWith(RobolectricTestRunner.class)
public class UI_BroadcastControllerTest {
    /**
     * The account name used both for the AccountManager entry and the picker result, so the bound
     * stream key can be compared with it.
     */
    static final String ACCOUNT = "standin.user@example.com";
    /**
     * A null result is stored as "none" because LinkedBlockingQueue rejects null elements.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final LiveViewCallback callback = new LiveViewCallback() {
        @Override
        public void onResult(Object o) {
            results.add(o == null ? "none" : o);
        }
    };
    private StandInCamera camera;
    private LivePlatforms platforms;

    /**
     * Sent only in front of frame 0, the key frame.
     */
    static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x64, 0x00, 0x28, (byte) 0xac, (byte) 0xb4, 0x02, (byte) 0xd0, 0x2d,
            (byte) 0xc8, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0xb0};

    /** A live-view frame: SPS/PPS and an IDR slice for a key frame, else a P slice, each with a marked body. */
    static byte[] frame(int i) {
        // A 40-byte slice: a 4-byte start code, one NAL header byte, and 35 body bytes set to 0x10
        // + i, so each frame's body is told apart by its value.
        byte[] slice = new byte[40];
        slice[3] = 1;
        slice[4] = (byte) (i == 0 ? 0x65 : 0x41);
        Arrays.fill(slice, 5, slice.length, (byte) (0x10 + i));
        if (i > 0) {
            return slice;
        }
        // Frame 0 becomes SPS_PPS followed by the slice, 22 + 40 = 62 bytes.
        byte[] key = Arrays.copyOf(SPS_PPS, SPS_PPS.length + slice.length);
        System.arraycopy(slice, 0, key, SPS_PPS.length, slice.length);
        return key;
    }

    /** Counts the FLV video tags that carry frames (AVC NALU packets). */
    static int videoFrames(byte[] flv) {
        int count = 0;
        // Skips the 9-byte FLV header and the first 4-byte previous-tag size; each tag is an
        // 11-byte header, a body whose length is the 24-bit big-endian size at offsets 1 to 3, and
        // a 4-byte previous-tag size.
        for (int at = 13; at + 11 <= flv.length; ) {
            int size = (flv[at + 1] & 0xff) << 16 | (flv[at + 2] & 0xff) << 8 | flv[at + 3] & 0xff;
            // Type 9 is a video tag; offset 12 is the second body byte, the AVC packet type, where
            // 1 marks NAL units and the 0 of the sequence header is not counted; the length check
            // keeps a cut-off last tag from being read past the end.
            if (flv[at] == 9 && at + 12 < flv.length && flv[at + 12] == 1) {
                count++;
            }
            at += 11 + size + 4;
        }
        return count;
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        camera = new StandInCamera(0);
        // commit stores the port synchronously, before initialize runs.
        context.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit().putInt("port", camera.getPort()).commit();
        setAbilityInterface(null);
        // A listener that ignores responses; the test that needs them calls connect, which
        // rebuilds the link.
        AbilityInterface.initialize(context, response -> { });
        platforms = new LivePlatforms();
        platforms.install();
        context.getSharedPreferences("broadcast_platforms", Context.MODE_PRIVATE).edit()
                .putString("youtube_root_url", platforms.getRootUrl()).commit();
        CameraSession.getInstance().setMode(1);
        // As on a device, the system starts the Facebook SDK's provider with the app.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.medion.panorama360.FacebookInitProvider");
        // The wizard's service is a process singleton holding its first activity.
        Field cached = BroadcastControllerFactory.class.getDeclaredField("liveInstance");
        cached.setAccessible(true);
        cached.set(null, null);
        // Tag and extra carry data between wizard screens; clearing them keeps one test's values
        // out of the next.
        AppState.getInstance().setTag(null);
        AppState.getInstance().setExtra(null);
    }

    @After
    public void tearDown() throws Exception {
        // Releases a live view switch still waiting for the camera's answer.
        EventBusHelper.post(new EventMessage(12838));
        platforms.close();
        camera.close();
        setAbilityInterface(null);
    }

    private static void setAbilityInterface(AbilityInterface value) throws Exception {
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, value);
    }

    /** The next result the service reports, running the main looper while it comes. */
    private Object nextResult() throws InterruptedException {
        // Up to 500 rounds of idling the main looper and a 20 ms poll, about 10 s, since results
        // posted to the main thread only run while it is idled.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object o = results.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (o != null) {
                return o;
            }
        }
        throw new AssertionError("no result");
    }

    private byte[] streamed(String prefix) throws InterruptedException {
        // Checks every 20 ms, for up to 100 rounds, for a stream whose key starts with prefix and
        // holds all 10 frames; the keys asserted here start with yt- or fb-.
        for (int i = 0; i < 100; i++) {
            for (String key : platforms.keys()) {
                byte[] flv = platforms.received(key);
                // A stream still receiving has fewer than 10 counted frames and is passed over
                // until the next round.
                if (key.startsWith(prefix) && videoFrames(flv) == 10) {
                    return flv;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no stream " + prefix + " " + platforms.keys());
    }

    private void streamFrames(BroadcastService service) {
        // Ten frames, frame 0 the key frame, stamped 33 apart (0, 33, up to 297), the count
        // streamed waits for.
        for (int i = 0; i < 10; i++) {
            service.bindSdkListener(new PacketBuffer(frame(i)), i * 33);
        }
    }

    @Test
    public void appModeStreamsLiveViewToYouTubeThenFacebook() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // streamFrames takes a BroadcastService, so this presenter is one.
        LiveBroadcastPresenter service = new LiveBroadcastPresenter(activity);

        // YouTube: the stand-in account is chosen in the account picker and bound.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(AccountManager.get(activity)).addAccount(new Account(ACCOUNT, "com.google"));
        Fragment page = new Fragment();
        // The request needs an attached fragment; commitNow attaches it synchronously.
        activity.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        service.requestBluetoothSettings(page, callback);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Hands back the chooser's answer, request code 202 with the chosen name under
        // KEY_ACCOUNT_NAME; binding then reports one result.
        service.onActivityResult(202, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        nextResult();
        assertTrue(service.isBluetoothEnabled());
        assertEquals(ACCOUNT, service.getStreamKey());

        service.setTagA("Stand-in title");
        service.setTagB("Stand-in description");
        // Title and description are set before the check; after it, getTagB, set to the
        // description above, holds the video's watch address.
        service.notifyEvent(1);
        service.scheduleCheckA(callback);
        assertEquals(true, nextResult());
        assertTrue(service.getTagB().startsWith("https://www.youtube.com/watch?v=b"));
        streamFrames(service);
        // An FLV stream opens with the three ASCII bytes of its signature.
        assertEquals("FLV", new String(streamed("yt-"), 0, 3, "US-ASCII"));
        // delayedDefault reports two results, one for the call and one when the event completes.
        service.delayedDefault(callback);
        assertEquals(true, nextResult());
        assertEquals("the YouTube event completed", true, nextResult());

        // Facebook: the SDK holds the stand-in user's token, as after its login.
        AccessToken.setCurrentAccessToken(new AccessToken("stand-in-token", FacebookSdk.getApplicationId(), "100",
                Arrays.asList("email", "publish_video"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        // isLocationEnabled is true once the SDK holds a current token with these permissions.
        assertTrue(service.isLocationEnabled());
        service.setDefaultMessage("Stand-in title");
        service.setDescription("Stand-in description");
        service.notifyStatus(2);
        // The Facebook check answers true, and a second streamFrames must give a separate fb-
        // stream of 10 frames.
        service.scheduleCheckB(callback);
        assertEquals(true, nextResult());
        streamFrames(service);
        streamed("fb-");
        // Only one result is awaited after delayedSkip.
        service.delayedSkip(callback);
        assertEquals(true, nextResult());
    }

    @Test
    public void aRefusedGoLiveShowsTheFailureDialog() throws Exception {
        // Every platform call fails, so going live on step 5 is refused.
        platforms.failing(true);
        BroadcastState.getInstance().setPlatform(0);
        UI_BroadcastController activity = Robolectric.buildActivity(UI_BroadcastController.class).setup().get();
        // Step 5 is chosen through the MY_KEY argument and placed straight in the container,
        // skipping the earlier steps.
        Fragment fifthStep = new BroadcastFlowFragment();
        Bundle step = new Bundle();
        step.putInt("MY_KEY", 5);
        fifthStep.setArguments(step);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.ui_broadcast_container, fifthStep).commitNow();

        // Idles and sleeps up to 500 × 10 ms until an AlertDialog is the latest dialog, as the
        // refusal comes back asynchronously.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_19_01), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The wizard stays open after the failure while BroadcastState is marked failed.
        assertTrue(BroadcastState.getInstance().isFailed());
        assertFalse(activity.isFinishing());
    }

    /** Starts the activity a page asked for, lets it run and hands its result back to the page. */
    private Activity answer(FragmentActivity wizard, java.util.function.Consumer<Activity> user) {
        // Takes the wizard's last request, builds the named activity with the same intent and sets
        // the wizard as its caller, so getCallingActivity works inside it.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(wizard).getNextStartedActivityForResult();
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        org.robolectric.android.controller.ActivityController<? extends Activity> started = Robolectric.buildActivity(screen, asked.intent);
        shadowOf(started.get()).setCallingActivity(wizard.getComponentName());
        Activity activity = started.setup().get();
        user.accept(activity);
        // The lambda must end the screen; the result code and intent it set are then delivered to
        // the wizard along with the original request intent.
        assertTrue(activity.isFinishing());
        shadowOf(wizard).receiveResult(asked.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapRow(FragmentActivity wizard, int row) {
        android.support.v7.widget.RecyclerView list = wizard.findViewById(R.id.LV_broadcast_setting_list);
        // A RecyclerView makes view holders only on layout; measuring and laying it out at
        // 1080×1920 gives findViewHolderForAdapterPosition a holder for the row.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static void confirmText(Activity editor, String text) {
        ((android.widget.EditText) editor.findViewById(R.id.ET_broadcast_setting_editText)).setText(text);
        android.view.ViewGroup bar = editor.findViewById(R.id.GT_broadcast_setting_titleBar);
        // The confirm control is the title bar's last child.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    /** The user's answer on Facebook's login page: what its redirect carries (signed_request names user 100). */
    private static void grant(String scopes) {
        Bundle redirect = new Bundle();
        redirect.putString("access_token", "stand-in-token");
        redirect.putString("expires_in", "5183999");
        // granted_scopes decides which permissions the SDK records for the token.
        redirect.putString("granted_scopes", scopes);
        redirect.putString("signed_request", "x.eyJ1c2VyX2lkIjoiMTAwIn0");
        ((WebDialog) ShadowDialog.getLatestDialog()).getOnCompleteListener().onComplete(redirect, null);
    }

    @Test
    public void facebookSettingsPageEditsTitleDescriptionAndPrivacy() throws Exception {
        UI_BroadcastController wizard = openTheFacebookAccountPage();
        // Facebook's login grants email, the app asks again for publish_video, then reads the user from /me.
        wizard.findViewById(R.id.account_binding).performClick();
        answer(wizard, login -> grant("email"));
        answer(wizard, login -> grant("email,publish_video"));
        BroadcastService service = BroadcastControllerFactory.getInstance(wizard);
        // The name arrives through a network call, so the main looper runs until it appears.
        waitFor("the user from /me", () -> "Stand-in User".equals(service.getUserName()));

        // Rows 0, 1 and 2 open the title editor, the description editor and the privacy menu.
        tapRow(wizard, 0);
        answer(wizard, editor -> confirmText(editor, "Stand-in title"));
        tapRow(wizard, 1);
        answer(wizard, editor -> confirmText(editor, "Stand-in description"));
        tapRow(wizard, 2);
        answer(wizard, privacy -> {
            android.widget.ListView menu = privacy.findViewById(R.id.LV_broadcast_privacy_setting_menu);
            shadowOf(menu).populateItems();
            // populateItems creates the rows performItemClick needs; row 3's text is what
            // getPrivacy returns.
            shadowOf(menu).performItemClick(3);
        });
        // Left by the system's back key, the editor gives no result and the title stays.
        tapRow(wizard, 0);
        answer(wizard, Activity::onBackPressed);

        assertEquals("Stand-in title", service.getDefaultMessage());
        assertEquals("Stand-in description", service.getDescription());
        assertEquals(wizard.getString(R.string.broadcast_07_05), service.getPrivacy());
    }

    @Test
    public void facebookSignInGoesOnWhenTheUserDeclinesTheirEmail() throws Exception {
        // withoutEmail makes the platforms answer without an email, and with no current Profile
        // the name has to come from the platforms.
        platforms.withoutEmail(true);
        Profile.setCurrentProfile(null);
        UI_BroadcastController wizard = openTheFacebookAccountPage();
        wizard.findViewById(R.id.account_binding).performClick();
        // Only public_profile, not email, is granted, and sign-in must still reach the user name.
        answer(wizard, login -> grant("public_profile"));
        answer(wizard, login -> grant("public_profile,publish_video"));
        BroadcastService service = BroadcastControllerFactory.getInstance(wizard);
        waitFor("the user from /me", () -> "Stand-in User".equals(service.getUserName()));
    }

    /** Opens the wizard's account page for Facebook, signed out. */
    private static UI_BroadcastController openTheFacebookAccountPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET);
        // With no current token the page opens signed out and the account button starts login.
        AccessToken.setCurrentAccessToken(null);
        BroadcastState.getInstance().setPlatform(1);
        UI_BroadcastController wizard = Robolectric.buildActivity(UI_BroadcastController.class).setup().get();
        // Page 0 and an idle make the account page's views exist before the tests look them up.
        wizard.selectPage(0);
        shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    @Test
    public void aStoredTitleLongerThanItsLimitOpensCutToTheLimit() {
        BroadcastInfo info = new BroadcastInfo("1");
        // A 150-character name: new char[150] holds only '\0', each replaced by 'a'.
        info.setAccountName(new String(new char[150]).replace('\0', 'a'));
        AppState.getInstance().setExtra(info);
        UI_LiveBroadcastTitleDesSettingController editor = Robolectric.buildActivity(
                UI_LiveBroadcastTitleDesSettingController.class, new Intent().putExtra("requestCode", 4096)).setup().get();
        // The editor, opened with request code 4096, shows the stored text cut to 100 characters.
        assertEquals(100, ((EditText) editor.findViewById(R.id.ET_broadcast_setting_editText)).getText().length());
    }

    @Test
    public void theWizardKeepsOnePageWhenRecreatedAndBackOnItsFirstStepLeavesIt() {
        org.robolectric.android.controller.ActivityController<UI_BroadcastController> started =
                Robolectric.buildActivity(UI_BroadcastController.class).setup();
        // recreate destroys and rebuilds the activity; the page and its step must not be added a
        // second time.
        started.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts fragments in the wizard container and, inside each, steps in
        // live_broadcast_container; 1 and 1 mean nothing was duplicated by the recreate.
        int pages = 0, steps = 0;
        for (Fragment page : started.get().getSupportFragmentManager().getFragments()) {
            if (page.getId() == R.id.ui_broadcast_container) {
                pages++;
                for (Fragment step : page.getChildFragmentManager().getFragments()) {
                    if (step.getId() == R.id.live_broadcast_container) {
                        steps++;
                    }
                }
            }
        }
        assertEquals(1, pages);
        assertEquals(1, steps);
        // On the first step, back finishes the wizard instead of going back a step.
        started.get().onBackPressed();
        assertTrue(started.get().isFinishing());
    }

    /** Runs the main looper, its clock going with the wall's, until the condition holds; fails after 8 s. */
    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // idleFor moves the looper's clock on by 10 ms as well, so delayed posts fire while the
        // sleep lets real time pass.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The app's link to the stand-in camera, up as after pairing: the connection manager takes it on. */
    private void connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Rebuilt with a listener that feeds MessageManager, so the app's connection handling sees
        // each response, and also queues them here.
        setAbilityInterface(null);
        final LinkedBlockingQueue<Response> answers = new LinkedBlockingQueue<>();
        final MessageManager manager = MessageManager.getInstance(context);
        AbilityInterface ability = AbilityInterface.initialize(context, r -> {
            manager.handleResponse(r);
            answers.add(r);
        });
        ability.sendMessage(new BleInitRequest());
        ability.sendMessage(new BleScanStartRequest().setActive(true));
        // A device with the camera's address and local port, stored in CameraSession as the app
        // holds it after choosing from the scan list.
        BleDevice device = new BleDevice();
        device.address = StandInCamera.ADDRESS;
        device.info.host = "127.0.0.1";
        device.info.port = camera.getPort();
        CameraSession.getInstance().setDevice(device);
        // Each poll waits up to 5 s, so the loop ends on 292 or after a 5 s gap with no answer.
        for (Response r; (r = answers.poll(5, java.util.concurrent.TimeUnit.SECONDS)) != null && r.getMessageId() != 292; ) {
            // the camera is listed (292) once the scan finds it
        }
        ability.sendMessage(new BleConnectRequest(StandInCamera.ADDRESS));
        // MessageManager carries the link on after the BLE connect; only the Wi-Fi or WFD link
        // being up is awaited.
        waitFor("the link up", ability::isWifiOrWfdConnected);
    }

    @Test
    public void cameraModeJoinsTheChosenAccessPointAndStartsTheCameraBroadcast() throws Exception {
        connect();
        AccessToken.setCurrentAccessToken(new AccessToken("stand-in-token", FacebookSdk.getApplicationId(), "100",
                Arrays.asList("email", "publish_video"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        // Token and profile are both set, so the Facebook step needs no login and knows the user's
        // name.
        Profile.setCurrentProfile(new Profile("100", "Stand-in", null, "User", "Stand-in User", null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Platform 1 is the value the Facebook account page also uses.
        BroadcastState.getInstance().setPlatform(1);
        BroadcastState.getInstance().setMode(0);
        UI_BroadcastController wizard = Robolectric.buildActivity(UI_BroadcastController.class).setup().get();

        // Step 1, camera broadcast: the camera's Wi-Fi scan lists its access points.
        wizard.findViewById(R.id.camera_broadcast_area).performClick();
        wizard.findViewById(R.id.ok_button).performClick();
        // At least two access points must be listed before one is chosen.
        waitFor("the camera's scan", () -> wizard.findViewById(R.id.RV_wifiList) != null
                && ((android.support.v7.widget.RecyclerView) wizard.findViewById(R.id.RV_wifiList)).getAdapter().getItemCount() >= 2);
        android.support.v7.widget.RecyclerView aps = wizard.findViewById(R.id.RV_wifiList);
        // Laid out so rows exist as children; each row's name is checked and the one named HomeAP
        // is clicked.
        aps.measure(1080, 1920);
        aps.layout(0, 0, 1080, 1920);
        for (int i = 0; i < aps.getChildCount(); i++) {
            android.widget.TextView name = aps.getChildAt(i).findViewById(R.id.TV_wifiListItemName);
            if (name != null && "HomeAP".equals(name.getText().toString())) aps.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Its password, saved; step 2: the camera joins it and has the internet.
        ((android.widget.EditText) wizard.findViewById(R.id.ET_broadcast_wifi_password_editText)).setText(StandInCamera.HOME_AP_PASSWORD);
        ((android.widget.CheckBox) wizard.findViewById(R.id.CB_broadcast_wifiPassword_checkBox)).setChecked(true);
        android.view.ViewGroup bar = wizard.findViewById(R.id.GT_broadcast_wifi_password_titleBar);
        // The title bar's last child confirms, as in the editors.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        waitFor("step 3", () -> wizard.findViewById(R.id.account_binding) != null);
        // The camera's station settings now name the chosen access point.
        assertEquals("HomeAP", camera.get("cf_station", "ssid"));

        // Step 3 Facebook, step 4: the live video's URL goes to the camera; step 5: it starts.
        wizard.findViewById(R.id.facebook_area).performClick();
        wizard.findViewById(R.id.ok_button).performClick();
        // The wizard finishes once the camera broadcast starts, and its result intent carries
        // result true.
        waitFor("the broadcast started", wizard::isFinishing);
        // The URL sent to the camera points at the platforms' live path with an fb- key.
        assertTrue(camera.get("cf_camera_broadcast_setting", "url").startsWith(platforms.getRootUrl() + "live/fb-"));
        assertEquals("camera_broadcast", camera.get("cf2_mode_switch", "mode"));
        assertTrue(shadowOf(wizard).getResultIntent().getBooleanExtra("result", false));
    }
}
