package com.cytaren.gllib.render.texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * An external (OES) texture fed by a SurfaceTexture. Either a FrameListener is told of each frame
 * (on the thread that set it) and updates the image itself, or awaitNewImage waits for the next
 * frame and latches it.
 */
public class FrameTexture extends Texture implements FrameSource, SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 2500;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private FrameListener listener;
    private final Object frameLock = new Object();
    private boolean frameAvailable = false;

    public FrameTexture() {
        super(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Creates the texture, its SurfaceTexture and Surface; call on the GL thread.
     */
    public FrameTexture toRenderable() {
        generate();
        surfaceTexture = new SurfaceTexture(getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        return this;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void setFrameListener(FrameListener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        surfaceTexture.setOnFrameAvailableListener(this, looper == null ? null : new Handler(looper));
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        if (listener != null) {
            listener.onFrameAvailable(st);
            st.getTransformMatrix(matrix);
            return;
        }
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Waits for the frame the producer has just sent and latches it into the texture.
     */
    public void awaitNewImage() {
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameLock.wait(wait);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(matrix);
    }

    @Override
    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        super.release();
    }
}
