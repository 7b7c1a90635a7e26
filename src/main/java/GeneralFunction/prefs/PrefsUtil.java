/*
 * Opens three private SharedPreferences files (a default one, a dialog one and a reminder one),
 * always through the Application, so every caller reaches the same file whichever activity asks.
 * The Activity overloads of the dialog methods delegate to the Application versions.
 */
package GeneralFunction.prefs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefsUtil {

    public static SharedPreferences getDefaultPrefs(Activity activity) {
        return activity.getApplication().getSharedPreferences("com.cytaren.actioncam", Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor; its changes reach the file only after apply() or commit().
     */
    public static Editor getDefaultPrefsEditor(Activity activity) {
        Application app = activity.getApplication();
        return app.getSharedPreferences("com.cytaren.actioncam", Context.MODE_PRIVATE).edit();
    }

    /**
     * Takes an Application, so code without an activity can read the dialog file.
     */
    public static SharedPreferences getDialogPrefs(Application app) {
        return app.getSharedPreferences("KEY_DIALOG", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDialogPrefs(Activity activity) {
        return PrefsUtil.getDialogPrefs(activity.getApplication());
    }

    public static Editor getDialogPrefsEditor(Application app) {
        return app.getSharedPreferences("KEY_DIALOG", Context.MODE_PRIVATE).edit();
    }

    public static Editor getDialogPrefsEditor(Activity activity) {
        return PrefsUtil.getDialogPrefsEditor(activity.getApplication());
    }

    public static SharedPreferences getReminderPrefs(Activity activity) {
        return activity.getApplication().getSharedPreferences("KEY_REMINDER", Context.MODE_PRIVATE);
    }

    public static Editor getReminderPrefsEditor(Activity activity) {
        Application app = activity.getApplication();
        return app.getSharedPreferences("KEY_REMINDER", Context.MODE_PRIVATE).edit();
    }
}
