package com.cytaren.gllib.render.texture;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Something a producer (a decoder, a camera) draws frames into through a Surface.
 */
public interface FrameSource {
    interface FrameListener {
        void onFrameAvailable(SurfaceTexture surfaceTexture);
    }

    Surface getSurface();

    void setFrameListener(FrameListener listener);
}
