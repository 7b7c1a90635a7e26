package GeneralFunction;

import android.opengl.Matrix;

/**
 * 4x4 column-major matrices for 2D drawing in pixels. multiply(a, b) applies a first, then b.
 */
public class MatrixUtils {
    /**
     * Maps x 0..width to -1..1 and y 0..height to 1..-1 (y down, as on screen), z within ±depth.
     */
    public static float[] ortho(int width, int height, int depth) {
        float[] m = new float[16];
        Matrix.orthoM(m, 0, 0, width, height, 0, -depth, depth);
        return m;
    }

    public static float[] scale(float x, float y, float z) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, x, y, z);
        return m;
    }

    public static float[] translate(float x, float y, float z) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, z);
        return m;
    }

    public static float[] multiply(float[] a, float[] b) {
        float[] m = new float[16];
        Matrix.multiplyMM(m, 0, b, 0, a, 0);
        return m;
    }
}
