/*
 * Loads the native opencv library when constructed, logs the native version, and exposes a native
 * call that takes a path, a ByteBuffer, width, height and quality and returns a boolean.
 */
package ThirdParty.OpenCV;

import android.util.Log;

import java.nio.ByteBuffer;

public class OpenCVFunc {
    private static final String TAG = "OpenCVFunc";
    private void log(String str) {
        Log.i(TAG, str);
    }
    public OpenCVFunc() {
        System.loadLibrary("opencv");
        log("OpenCVFunc ver:"+ getVersion());
    }
    public native boolean saveImageBufferToJPG(String path, ByteBuffer buffer,
                                               int width, int height, int quality);
    public native String getVersion();
}
