package GeneralFunction.player.source;

import android.graphics.Bitmap;

/**
 * A decoded photo; bitmap is null when decoding failed.
 */
public class JpegBitmap {
    public Bitmap bitmap;

    public JpegBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
