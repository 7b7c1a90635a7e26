package com.cytaren.gllib.render.tile;

import android.graphics.Rect;

import com.cytaren.gllib.render.transform.RegionTransform;

/**
 * A RegionTransform for one tile of a tiled image, given in whole units.
 */
public class TileTransform extends RegionTransform {
    public TileTransform(Rect viewport, int scaleX, int scaleY, int translateX, int translateY, int rotation) {
        super(viewport, scaleX, scaleY, translateX, translateY, rotation);
    }
}
