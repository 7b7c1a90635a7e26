package ui_Controller.UI_LiveView;

import android.app.Activity;

/**
 * Hands the live view's screens and panels their camera contract. There is one LiveViewModel for
 * the app, since it registers on the event bus when it is made.
 */
public class CameraControllerProvider {
    private static LiveViewContract controller = null;

    public static synchronized LiveViewContract create(Activity activity) {
        if (controller == null) {
            controller = new LiveViewModel();
        }
        return controller;
    }

    public static LiveViewContract provide(Activity activity) {
        return create(activity);
    }

    public static LiveViewContract from(Activity activity) {
        return create(activity);
    }

    public static LiveViewContract getController(Activity activity) {
        return create(activity);
    }
}
