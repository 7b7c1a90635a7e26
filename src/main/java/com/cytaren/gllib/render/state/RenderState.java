package com.cytaren.gllib.render.state;

import android.graphics.Rect;
import android.opengl.Matrix;

/**
 * Where and how one draw lands: the viewport (split into getTileCount side-by-side columns), the
 * model-view-projection matrix for the mesh positions and the transform applied to texture
 * coordinates after the texture's own matrix.
 */
public class RenderState {
    protected final Rect viewport;
    protected final float[] mvpMatrix = new float[16];
    protected final float[] transformMatrix = new float[16];
    protected int tileCount = 1;

    public RenderState(Rect viewport) {
        this.viewport = new Rect(viewport);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(transformMatrix, 0);
    }

    public RenderState(Rect viewport, float[] mvpMatrix, float[] transformMatrix) {
        this.viewport = new Rect(viewport);
        System.arraycopy(mvpMatrix, 0, this.mvpMatrix, 0, 16);
        System.arraycopy(transformMatrix, 0, this.transformMatrix, 0, 16);
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    public Rect getViewport() {
        return viewport;
    }

    public int getTileCount() {
        return tileCount;
    }
}
