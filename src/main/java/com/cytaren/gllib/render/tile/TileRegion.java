package com.cytaren.gllib.render.tile;

import android.graphics.Rect;

import com.cytaren.gllib.render.state.RenderState;

/**
 * Draws into the viewport the output tile (dstX, dstY, dstTileWidth x dstTileHeight) of a
 * dstWidth x dstHeight image: the mesh's 0..1 texture coordinates are mapped onto that tile's part
 * of the whole image, so a shader working in whole-image coordinates places each pixel. The source
 * tile is named the same way; the programs sample their input as the whole image, so it is not used.
 */
public class TileRegion extends RenderState {
    public TileRegion(Rect viewport, int dstWidth, int dstHeight, int dstX, int dstY, int dstTileWidth, int dstTileHeight,
                      int srcWidth, int srcHeight, int srcX, int srcY, int srcTileWidth, int srcTileHeight) {
        super(viewport);
        // Texture v runs from 1 at the top row to 0 at the bottom, so the tile's top edge is
        // 1 - dstY / dstHeight.
        transformMatrix[0] = (float) dstTileWidth / dstWidth;
        transformMatrix[5] = (float) dstTileHeight / dstHeight;
        transformMatrix[12] = (float) dstX / dstWidth;
        transformMatrix[13] = 1.0f - (float) (dstY + dstTileHeight) / dstHeight;
    }
}
