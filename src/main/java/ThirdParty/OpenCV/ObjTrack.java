/*
 * Loads the native opencv library on construction, logs the native version string, and exposes
 * native init, update and deInit calls that work on Bitmaps and a Rect.
 */
package ThirdParty.OpenCV;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public class ObjTrack {
    private static final String TAG = "ObjTrack";
    private void log(String str) {
        Log.i(TAG, str);
    }
    public ObjTrack() {
        // Must run before getVersion below, because calling a native method whose library is not
        // yet loaded throws UnsatisfiedLinkError.
        System.loadLibrary("opencv");
        log("ObjTrack ver:"+ getVersion());
    }
    public native String getVersion();
    public native int init(String trackerType, Bitmap bitmap, int x, int y, int w, int h);
    public native int update(Bitmap bitmap, Rect output);
    public native int deInit();
}
