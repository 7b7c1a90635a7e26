package GeneralFunction.window;

import android.app.Activity;
import android.view.WindowManager;

/** Window settings a screen changes while it runs. */
public class WindowHelper {
    /** Fullscreen hides the status bar, for a video that plays. */
    public static void setFullscreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
