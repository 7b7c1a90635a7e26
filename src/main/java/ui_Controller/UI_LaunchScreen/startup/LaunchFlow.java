/*
 * Decides the launch screen's next step and stores the user's choices as two boolean preference
 * flags. Each method either reads a flag and calls a display method on the controller, or writes a
 * flag. The controller's dialogs call back into it, giving the order: storage permission,
 * exit-dialog flag, splash, reminder flag, then initialize.
 */
package ui_Controller.UI_LaunchScreen.startup;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.prefs.PrefsUtil;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.medion.panorama360.R;

import ui_Controller.UI_LaunchScreen.UI_LaunchScreenController;
import ui_Controller.UI_StartMode.UI_ModeMain;

public class LaunchFlow {
    /**
     * Both keys are built from the runtime class name. Renaming or moving the class changes them,
     * and acceptances stored earlier are then no longer found.
     */
    private final String prefKey = this.getClass().getName() + ".MY_PREFERENCE_KEY";
    private final String secondPrefKey = this.getClass().getName() + ".MY_PREFERENCE_KEY_2";

    private UI_LaunchScreenController controller = null;

    public LaunchFlow(UI_LaunchScreenController controller) {
        this.controller = controller;
    }

    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(controller,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer to this request arrives in the controller's onRequestPermissionsResult,
            // not here.
            ActivityCompat.requestPermissions(controller, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 301);
        } else {
            ((UI_ModeMain) controller.getApplicationContext()).startAutoDump();
            routeAfterPermission();
        }
    }

    public void routeAfterPermission() {
        SharedPreferences reminderCheckbox = PrefsUtil.getDialogPrefs(controller);
        // A flag that was never written reads as false, so a first launch shows the exit dialog.
        boolean dialog1Checked = reminderCheckbox.getBoolean(prefKey, false);

        if (dialog1Checked) {
            controller.showSplash();
        } else {
            controller.showExitDialog();
        }
    }

    public void checkTermsAccepted() {
        SharedPreferences prefs = PrefsUtil.getReminderPrefs(controller);
        boolean acceptReminder = prefs.getBoolean(secondPrefKey, false);

        if (acceptReminder) {
            initialize();
        } else {
            controller.showReminderDialog();
        }
    }

    public void continueToSplash() {
        controller.showSplash();
    }

    public void acceptPrivacy() {
        // commit writes synchronously, so the flag is stored before the splash starts.
        PrefsUtil.getDialogPrefsEditor(controller).putBoolean(prefKey, true).commit();
        controller.showSplash();
    }

    public void acceptTerms() {
        PrefsUtil.getReminderPrefsEditor(controller).putBoolean(secondPrefKey, true).commit();
    }

    // "0" opens the privacy policy, "1" the terms; other links open nothing
    public void showDocument(String link) {
        String title = null;
        String url = null;

        // A null link makes this String switch throw NullPointerException. Any other unmatched
        // value passes a null title and url to showInfoLayout.
        switch (link) {
            case "1":
                title = controller.getResources().getString(R.string.setup_16_00);
                url = controller.getResources().getString(R.string.standard_terms_url);
                break;
            case "0":
                title = controller.getResources().getString(R.string.setup_17_00);
                url = "file:///android_asset/PrivacyPolicy.htm";
                break;
        }

        controller.showInfoLayout(title, url);
    }

    public void initialize() {

        warmUp();
    }

    private void warmUp() {
        // Posts an ActivityMessage holding the controller, id 8192 and a null payload through
        // EventBusHelper; initialize is its only caller.
        EventBusHelper.post(new ActivityMessage(controller, 8192, null));
    }
}
