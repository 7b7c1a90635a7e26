package ThirdParty.OpenCV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjTrackTest {
    /**
     * A 16 px square on a 200x100 black frame, its top-left corner at (x, y).
     */
    private static Bitmap frame(int x, int y) {
        int[] pixels = new int[200 * 100];
        for (int row = y; row < y + 16; row++) {
            for (int col = x; col < x + 16; col++) {
                pixels[row * 200 + col] = Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void followsTheObjectAndMissesItWhenItIsGone() {
        ObjTrack tracker = new ObjTrack();
        assertEquals(0, tracker.init("MOSSE", frame(60, 40), 48, 28, 40, 40));
        Rect found = new Rect();
        assertEquals(0, tracker.update(frame(66, 37), found));
        assertEquals(new Rect(54, 25, 94, 65), found);
        assertNotEquals(0, tracker.update(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), new Rect()));
        assertEquals(0, tracker.deInit());
    }
}
