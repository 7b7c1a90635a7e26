package GeneralFunction.lifecycle;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Which screens are alive, by class: a screen marks itself active when it is created and inactive
 * when it is destroyed.
 */
public class ActivityState {

    private static final Set<Class<?>> active = new HashSet<>();

    public static synchronized void setActive(Activity activity, boolean isActive) {
        if (isActive) {
            active.add(activity.getClass());
        } else {
            active.remove(activity.getClass());
        }
    }
}
