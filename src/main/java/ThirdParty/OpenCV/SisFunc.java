/*
 * Loads the native opencv library on construction, logs its version, and exposes two native calls
 * that each take input paths and an output path and return a boolean.
 */
package ThirdParty.OpenCV;

import android.util.Log;

public class SisFunc {
    private static final String TAG = "SisFunc";
    private void log(String str) {
        Log.i(TAG, str);
    }
    public SisFunc() {
        System.loadLibrary("opencv");
        log("SisFunc ver:"+ getVersion());
    }
    public native boolean makeSisFile(String[] inputPaths, String outputPath);
    public native boolean makePhotoSisFile(String inputPath, String outputPath);
    public native String getVersion();
}
