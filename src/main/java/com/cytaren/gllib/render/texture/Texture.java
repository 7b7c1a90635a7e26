/*
 * Holds a GL texture id for one target together with the coordinate matrix. Subclasses call
 * generate on the GL thread to fill textureId, and release deletes it and returns the object to
 * the not-created state.
 */
package com.cytaren.gllib.render.texture;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cytaren.gllib.util.GlErrorChecker;
import com.cytaren.gllib.util.GlWrapper;

/**
 * A GL texture object of one target, with the matrix that maps mesh texture coordinates onto it.
 */
public abstract class Texture {
    private final int target;
    /**
     * -1 marks that no texture exists yet; isCreated and release rely on it.
     */
    private int textureId = -1;
    protected final float[] matrix = new float[16];

    protected Texture(int target) {
        this.target = target;
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * Generates the texture object with linear filtering and edge clamping.
     */
    protected void generate() {
        int[] ids = new int[1];
        GlWrapper.glGenTextures(1, ids, 0);
        textureId = ids[0];
        // generate leaves the new texture bound to its target, so a subclass can upload straight
        // after.
        GlWrapper.glBindTexture(target, textureId);
        GlWrapper.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlWrapper.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlWrapper.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlWrapper.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // One error check covers all the calls above, so a failure in any of them is reported
        // under this name.
        GlErrorChecker.check("glGenTextures");
    }

    public boolean isCreated() {
        return textureId != -1;
    }

    public int getTarget() {
        return target;
    }

    public int getTextureId() {
        return textureId;
    }

    public float[] getMatrix() {
        // Returns a copy, so callers may change it without altering this texture's mapping.
        return matrix.clone();
    }

    public void release() {
        if (isCreated()) {
            GlWrapper.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
