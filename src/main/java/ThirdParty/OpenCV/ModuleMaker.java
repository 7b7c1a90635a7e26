/*
 * Loads the native opencv library on each construction and exposes one native method taking a
 * FloatBuffer, a size and four field-of-view floats.
 */
package ThirdParty.OpenCV;

import java.nio.FloatBuffer;

public class ModuleMaker {
    private static final String TAG = "ModuleMaker";
    public ModuleMaker() {
        System.loadLibrary("opencv");
    }
    public native int makeEqualRectToSphereModule(FloatBuffer output, int outputSize, float cameraFovH, float cameraFovV, float sphereFovH, float sphereFovV);
}
