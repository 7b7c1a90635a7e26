package GeneralFunction.timer;

import GeneralFunction.gesture.GestureHelper;

/** The time after which a screen's controls hide on their own. */
public class AutoHideTimer {
    /** Told when the controls hide; the same call as the gesture listener's. */
    public interface AutoHideCallback extends GestureHelper.GestureListener {
    }
}
