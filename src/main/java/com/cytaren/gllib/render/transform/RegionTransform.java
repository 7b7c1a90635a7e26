package com.cytaren.gllib.render.transform;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.cytaren.gllib.render.state.RenderState;

/**
 * Draws the whole mesh into the viewport, scaling, moving (in clip units) and turning (degrees,
 * about the view axis) the picture.
 */
public class RegionTransform extends RenderState {
    public RegionTransform(Rect viewport, float scaleX, float scaleY, float translateX, float translateY, float rotation) {
        super(viewport);
        Matrix.translateM(mvpMatrix, 0, translateX, translateY, 0);
        Matrix.rotateM(mvpMatrix, 0, rotation, 0, 0, 1);
        Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
    }
}
