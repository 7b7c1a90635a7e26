package GeneralFunction.photostitch;

import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * The levelling rotations of a SIS edit, as 4x4 column-major matrices. A photo adds its one matrix
 * and draws every tile with next(); a video turns each frame's matrix into its own copy with
 * transformMatrix, and starts its shader from getRotationMatrix (the identity).
 */
public class RotationTracker {
    private final ArrayList<float[]> matrices = new ArrayList<>();
    private int index = 0;

    public void add(float[] matrix) {
        matrices.add(matrix.clone());
    }

    /** The next matrix added; the last one repeats, and the identity stands for none. */
    public float[] next() {
        if (matrices.isEmpty())
            return getRotationMatrix();
        return matrices.get(Math.min(index++, matrices.size() - 1));
    }

    public float[] transformMatrix(float[] matrix) {
        return matrix.clone();
    }

    public float[] getRotationMatrix() {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        return identity;
    }
}
