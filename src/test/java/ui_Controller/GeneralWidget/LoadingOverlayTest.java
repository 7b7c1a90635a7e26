/*
 * Checks that LoadingOverlay places a layout over the activity's content view: showWithAction
 * gives it three children with a working button, hide can be called twice and leaves it hidden,
 * and show with an empty text leaves a single child.
 */
package ui_Controller.GeneralWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoadingOverlayTest {

    @Test
    public void theOverlayCoversTheScreenUntilHiddenAndItsButtonActs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingOverlay overlay = new LoadingOverlay(activity);
        AtomicInteger clicks = new AtomicInteger();

        // The lambda counts clicks so the button's action can be checked.
        overlay.showWithAction("Loading", v -> clicks.incrementAndGet());
        assertTrue(overlay.isShowing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay's layout is taken as the last child added to android.R.id.content.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(3, layout.getChildCount());
        ((Button) layout.getChildAt(2)).performClick();
        assertEquals(1, clicks.get());

        // A second hide must not throw when the overlay is already hidden.
        overlay.hide();
        overlay.hide();
        assertFalse(overlay.isShowing());
        overlay.show("");
        // The same layout object is reused, and with an empty text only one child remains in it.
        assertEquals(1, layout.getChildCount());
    }
}
