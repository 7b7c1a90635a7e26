/*
 * Runs the launch screen's first-start consent flow under Robolectric. The flow is a privacy
 * dialog, then one second later a terms reminder whose OK is gated by a checkbox, then one
 * ActivityMessage request posted on the event bus. The test subscribes itself to the bus and
 * collects every ActivityMessage, so each case checks both the saved SharedPreferences flags and
 * whether the request was sent. Storage permission is granted or withheld per test, which selects
 * the path that ends in the app-settings screen.
 */
package ui_Controller.UI_LaunchScreen.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.file.FileUtils;
import GeneralFunction.prefs.PrefsUtil;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import ui_Controller.UI_LaunchScreen.UI_LaunchScreenController;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    /**
     * Built from LaunchFlow's class name, so the keys follow the class if it changes package.
     */
    private static final String PRIVACY_KEY = LaunchFlow.class.getName() + ".MY_PREFERENCE_KEY";
    private static final String TERMS_KEY = LaunchFlow.class.getName() + ".MY_PREFERENCE_KEY_2";

    /**
     * Filled by onRequest; tests assert both how many requests arrived and what they contain.
     */
    private final List<ActivityMessage> requests = new ArrayList<>();
    private Application app;

    @Subscribe
    public void onRequest(ActivityMessage message) {
        requests.add(message);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The diagnostic dump is switched off by its config, so no crash handler is installed.
        File dir = new File(FileUtils.getRootPath(), "AutoDump");
        dir.mkdirs();
        // Written before any screen is built, so the launch already finds the switch off.
        try (FileWriter config = new FileWriter(new File(dir, "config.txt"))) {
            config.write("OFF\n");
        }
        EventBusHelper.register(this);
    }

    @After
    public void tearDown() {
        EventBusHelper.unregister(this);
    }

    /**
     * Grants WRITE_EXTERNAL_STORAGE only when asked; otherwise no permission is granted. setup()
     * takes the activity through create, start and resume, and the idle runs what those steps
     * posted.
     */
    private UI_LaunchScreenController launch(boolean granted) {
        if (granted) {
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        UI_LaunchScreenController screen = Robolectric.buildActivity(UI_LaunchScreenController.class).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Fails the test unless the most recent dialog is still showing.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idles after the click so that work posted by the button's listener finishes before the
     * caller checks state.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A key that was never written reads as false, the same as one saved false.
     */
    private boolean flag(String file, String key) {
        return app.getSharedPreferences(file, 0).getBoolean(key, false);
    }

    @Test
    public void firstStartAcceptsPrivacyAndTermsThenAsksForLiveView() {
        UI_LaunchScreenController screen = launch(true);
        AlertDialog privacy = dialog();
        assertEquals(app.getString(R.string.dialog_02_00), ((TextView) privacy.findViewById(R.id.alertTitle)).getText().toString());
        click(privacy, DialogInterface.BUTTON_POSITIVE);
        assertTrue(flag("KEY_DIALOG", PRIVACY_KEY));
        assertNotNull(((ImageView) screen.findViewById(R.id.IV_launch_launchImage)).getDrawable());

        // Moving the clock 1000 ms forward is what brings up the terms reminder.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        AlertDialog reminder = dialog();
        View ok = reminder.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK follows the checkbox in both directions, and no request goes out until OK is pressed.
        assertFalse(ok.isEnabled());
        CheckBox box = reminder.findViewById(R.id.my_checkbox);
        box.setChecked(true);
        assertTrue(ok.isEnabled());
        box.setChecked(false);
        assertFalse(ok.isEnabled());
        box.setChecked(true);
        assertTrue(requests.isEmpty());
        click(reminder, DialogInterface.BUTTON_POSITIVE);

        assertTrue(flag("KEY_REMINDER", TERMS_KEY));
        assertEquals(1, requests.size());
        // One request, with code 8192, targeting the launch screen itself.
        assertEquals(8192, requests.get(0).requestCode);
        assertSame(screen, requests.get(0).target);
    }

    @Test
    public void laterKeepsNothingAndTheLinksOpenTheDocumentsUntilBack() {
        UI_LaunchScreenController screen = launch(true);
        // Declining saves no privacy flag, yet the reminder still appears a second later.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(flag("KEY_DIALOG", PRIVACY_KEY));

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        AlertDialog reminder = dialog();
        TextView message = reminder.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first link opens the privacy page from the app's assets in the in-screen WebView and
        // hides the reminder.
        links[0].onClick(message);
        ShadowLooper.idleMainLooper();

        View info = screen.findViewById(R.id.GW_entry_infoLayout);
        assertTrue(info.isShown());
        assertFalse(reminder.isShowing());
        WebView web = screen.findViewById(R.id.WV_webContent);
        assertEquals("file:///android_asset/PrivacyPolicy.htm", Shadows.shadowOf(web).getLastLoadedUrl());

        // Back closes the document view without finishing the activity and shows a dialog again,
        // whose second link loads the terms URL.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(info.isShown());
        assertFalse(screen.isFinishing());
        AlertDialog again = dialog();
        TextView againMessage = again.findViewById(android.R.id.message);
        Spanned againText = (Spanned) againMessage.getText();
        againText.getSpans(0, againText.length(), ClickableSpan.class)[1].onClick(againMessage);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.standard_terms_url), Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void secondStartGoesFromTheSplashStraightOn() {
        // With both flags already saved, no dialog appears either at launch or after a second, and
        // the request is sent directly.
        PrefsUtil.getDialogPrefsEditor(app).putBoolean(PRIVACY_KEY, true).commit();
        app.getSharedPreferences("KEY_REMINDER", 0).edit().putBoolean(TERMS_KEY, true).commit();
        launch(true);
        assertNull(ShadowDialog.getLatestDialog());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, requests.size());
        assertEquals(8192, requests.get(0).requestCode);
    }

    @Test
    public void deniedStorageBlocksAndSendsToTheAppSettings() {
        UI_LaunchScreenController screen = launch(false);
        assertNull(ShadowDialog.getLatestDialog());
        // Simulates the denial for request code 301. The negative button then opens the app's own
        // details screen in Settings, and no request is sent.
        screen.onRequestPermissionsResult(301, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);

        Intent settings = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        assertTrue(requests.isEmpty());
    }
}
