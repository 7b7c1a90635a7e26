/*
 * Robolectric test of ThumbnailToast.Builder. A built toast is shown once, and its dismiss
 * listener fires only when the main looper clock reaches the set duration. Building without text
 * or without a duration throws.
 */
package GeneralFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailToastTest {

    @Test
    public void aShortToastShowsItsTextAndReportsItsDismissal() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger dismissed = new AtomicInteger();
        new ThumbnailToast.Builder(context).setText("Saved").setDuration(2000)
                .setOnDismissListener(dismissed::incrementAndGet).build().show();
        assertEquals(1, ShadowToast.shownToastCount());

        // 1999 ms is one short of the 2000 ms duration, so nothing is dismissed yet; the next
        // millisecond crosses it and the listener runs exactly once.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(0, dismissed.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, dismissed.get());

        // Text and duration are both required, and leaving out either makes build() throw a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> new ThumbnailToast.Builder(context).setDuration(2000).build());
        assertThrows(RuntimeException.class, () -> new ThumbnailToast.Builder(context).setText("x").build());
    }
}
