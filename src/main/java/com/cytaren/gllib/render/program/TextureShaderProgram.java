/*
 * A program with one texture sampler and a rotation uniform. Content types 0 and 1 select separate
 * raw shader resource pairs, and any other type throws when loading. After linking it looks up
 * `u_Texture0` and `u_RotateMatrix`. `applyParam` uploads the 3x3 part of the `MatrixParam`'s 4x4
 * matrix as a mat3.
 */
package com.cytaren.gllib.render.program;

import android.content.Context;

import com.cytaren.gllib.R;
import com.cytaren.gllib.render.param.MatrixParam;
import com.cytaren.gllib.render.param.ShaderParam;
import com.cytaren.gllib.util.ShaderUtil;

import static com.cytaren.gllib.util.GlWrapper.*;

public class TextureShaderProgram extends ShaderProgram {
    /**
     * There is one entry, so `getTextureCount` returns 1 and `SceneDrawer` requires exactly one
     * texture. Handles stay -1 until `bindLocations` runs.
     */
    private int[] textureHandles = {-1};
    private int rotateMatrixHandle = -1;

    public TextureShaderProgram(int contentType) {
        super(contentType);
    }

    @Override
    void bindLocations(int programId) {
        textureHandles[0] = glGetUniformLocation(programId, "u_Texture0");
        rotateMatrixHandle = glGetUniformLocation(programId, "u_RotateMatrix");
    }

    @Override
    String loadVertexSource(Context context, int contentType) {
        int vertexShaderResId = -1;
        switch (contentType) {
            case 0:
                vertexShaderResId = R.raw.glsl_sis_equal_to_equal_vertex_shader_video;
                break;
            case 1:
                vertexShaderResId = R.raw.glsl_sis_equal_to_equal_vertex_shader_bitmap;
                break;
            default:
                throw new RuntimeException("lContentType not support:" + contentType);
        }

        return ShaderUtil.loadRawResource(context, vertexShaderResId);
    }

    @Override
    String loadFragmentSource(Context context, int contentType) {
        int fragmentShaderResId = -1;
        switch (contentType) {
            case 0:
                fragmentShaderResId = R.raw.glsl_sis_equal_to_equal_fragment_shader_video;
                break;
            case 1:
                fragmentShaderResId = R.raw.glsl_sis_equal_to_equal_fragment_shader_bitmap;
                break;
            default:
                throw new RuntimeException("lContentType not support:" + contentType);
        }

        return ShaderUtil.loadRawResource(context, fragmentShaderResId);
    }

    @Override
    public int getTextureCount() {
        return textureHandles.length;
    }

    @Override
    public int getTextureHandle(int index) {
        return textureHandles[index];
    }

    @Override
    public void applyParam(ShaderParam param) {
        // The parameter must be a `MatrixParam`; anything else throws `ClassCastException`.
        MatrixParam matrixParam = (MatrixParam) param;

        // Pack the upper-left 3x3 of the 4x4 matrix into the first nine elements
        float[] matrix = matrixParam.matrix.clone();
        // In column-major order the 3x3 part sits at 0-2, 4-6 and 8-10. Each write reads a higher
        // index that has not yet been overwritten, so this ascending order is safe. Working on a
        // clone leaves the caller's matrix intact.
        matrix[3] = matrix[4];
        matrix[4] = matrix[5];
        matrix[5] = matrix[6];
        matrix[6] = matrix[8];
        matrix[7] = matrix[9];
        matrix[8] = matrix[10];
        // With a count of 1, only the first nine floats are read, untransposed.
        glUniformMatrix3fv(rotateMatrixHandle, 1, false, matrix, 0);
    }
}
