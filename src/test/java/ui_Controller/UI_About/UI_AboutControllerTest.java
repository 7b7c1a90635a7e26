/*
 * Walks UI_AboutController's five-row menu in one test: the header shows the app's name and
 * version, row 0 opens the store page or, without a store activity, a dialog leading to system
 * settings, rows 1 to 3 load local HTML pages in a WebView that back hides again, and row 4 after
 * confirmation clears the reminder preferences and kills the process. A second instance shows that
 * back from the menu starts UI_SettingsController. The helpers click rows through the adapter and
 * idle the main looper so posted work runs before each assert.
 */
package ui_Controller.UI_About;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.medion.panorama360.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import GeneralFunction.prefs.PrefsUtil;
import ui_Controller.UI_Setting.UI_SettingsController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UI_AboutControllerTest {

    private static void click(ListView list, int row) {
        // performItemClick needs a row view; getView with a null convertView builds one, and the
        // idle lets work the click posted run.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        // Casts to the support AlertDialog, so it fails if the latest dialog is of another type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // Idling after the click lets the button's handler and any started activity be recorded
        // before the assert.
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachRowOpensItsPageOrDialogAndBackReturnsToSettings() {
        UI_AboutController about = Robolectric.buildActivity(UI_AboutController.class).setup().get();
        LinearLayout app = about.findViewById(R.id.LL_setting_about_app);
        assertEquals("360 Cam", ((TextView) app.getChildAt(1)).getText().toString());
        assertEquals("v1.0 Beta", ((TextView) app.getChildAt(2)).getText().toString());
        ListView list = about.findViewById(R.id.LV_about_mainMenu);
        assertEquals(5, list.getCount());

        // No store on the device: its dialog, whose "Settings" opens the system settings.
        click(list, 0);
        assertTrue(dialog().isShowing());
        // The negative button is the one whose action opens the system settings.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(about).getNextStartedActivity().getAction());
        // With a store, the app's store page.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        ComponentName store = new ComponentName("store", "store.Details");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(store, market);
        click(list, 0);
        assertEquals("market://details?id=com.medion.panorama360",
                shadowOf(about).getNextStartedActivity().getDataString());

        View page = about.findViewById(R.id.GW_setting_infoLayout);
        WebView web = page.findViewById(R.id.WV_webContent);
        String[] urls = {"file:///android_asset/Terms.htm", "file:///android_asset/PrivacyPolicy.htm",
                "file:///android_asset/OpenSourceSoftwareNotice.htm"};
        // Rows 1 to 3 map to urls[row - 1]; each back must hide the page and show the list again
        // before the next row is clicked.
        for (int row = 1; row <= 3; row++) {
            click(list, row);
            assertTrue(page.isShown());
            assertEquals(urls[row - 1], shadowOf(web).getLastLoadedUrl());
            about.onBackPressed();
            assertFalse(page.isShown());
            assertTrue(list.isShown());
        }

        // Exit clears the reminder answers and ends the process.
        PrefsUtil.getReminderPrefsEditor(about).putBoolean("reminder", true).commit();
        click(list, 4);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrefsUtil.getReminderPrefs(about).getAll().isEmpty());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A fresh activity, since the first one has exited; back on its menu starts the settings
        // screen.
        UI_AboutController again = Robolectric.buildActivity(UI_AboutController.class).setup().get();
        again.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(UI_SettingsController.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
