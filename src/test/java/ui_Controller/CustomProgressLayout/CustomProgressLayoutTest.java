/*
 * Checks CustomProgressLayout in one run: a click on its third child, the button, gives onCancel;
 * progress reaching 100 gives onComplete once even when 100 is set again; setCount writes "2/5"
 * into the second child; and the layout consumes touches itself.
 */
package ui_Controller.CustomProgressLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomProgressLayoutTest {

    @Test
    public void theButtonCancelsAndReachingTheEndCompletesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomProgressLayout layout = new CustomProgressLayout(activity, null);
        List<String> calls = new ArrayList<>();
        layout.setProgressLayoutCallback(new CustomProgressLayout.ProgressCallback() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        });

        // Children are found by index, 1 the count TextView and 2 the button, so a change in child
        // order breaks these casts.
        Button button = (Button) layout.getChildAt(2);
        button.performClick();
        // 40 gives no callback; the first 100 completes and the repeated 100 adds nothing, which
        // the exact list below checks.
        layout.setProgress(40);
        layout.setProgress(100);
        layout.setProgress(100);
        layout.setCount(2, 5);

        assertEquals(List.of("cancel", "complete"), calls);
        // setCount(2, 5) shows as the text 2/5.
        assertEquals("2/5", ((TextView) layout.getChildAt(1)).getText().toString());
        // touches stop at the overlay
        long now = SystemClock.uptimeMillis();
        // A true result from dispatchTouchEvent shows the layout consumed the down event itself.
        assertTrue(layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }
}
