package com.cytaren.gllib.render.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cytaren.gllib.util.GlErrorChecker;
import com.cytaren.gllib.util.GlWrapper;

/**
 * A 2D texture filled from a Bitmap. Bitmap row 0 is the top, while texture coordinates put v = 1
 * at the top, so the matrix flips v.
 */
public class BitmapTexture extends Texture {
    public BitmapTexture() {
        super(GLES20.GL_TEXTURE_2D);
        matrix[5] = -1;
        matrix[13] = 1;
    }

    public BitmapTexture create() {
        generate();
        return this;
    }

    /**
     * Copies the pixels, so the bitmap may be recycled once this returns.
     */
    public void upload(Bitmap bitmap) {
        GlWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GlErrorChecker.check("texImage2D");
    }
}
