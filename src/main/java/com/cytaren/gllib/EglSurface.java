/*
 * Owns an EGL display, an OpenGL ES 3 context and the surfaces drawn through it. Every constructor
 * ends in initEgl, which picks one RGBA8888 recordable config and creates a context that may share
 * objects with shareContext. It then binds a window surface for a given surface object, an
 * off-screen pbuffer of a given size, or nothing. Surfaces sit in a SparseArray under key 0, and
 * makeCurrent, swapBuffers and setPresentationTime all act on the entry at surfaceKey.
 * updateSurface swaps that one window surface, and release destroys everything and resets the
 * fields.
 */
package com.cytaren.gllib;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.SparseArray;

import GeneralFunction.Logger;

public class EglSurface {
    private final String tag = EglSurface.class.getName();
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    /**
     * initEgl and updateSurface only ever store under key 0, which is also the value of
     * surfaceKey.
     */
    private SparseArray<EGLSurface> surfaces = new SparseArray<>();
    /**
     * Kept after initEgl because updateSurface creates new window surfaces with configs[0].
     */
    private EGLConfig[] configs = null;
    private int surfaceKey = 0;
    /**
     * Always true, so the config request asks for EGL_RECORDABLE_ANDROID set to 1.
     */
    private final boolean recordable = true;

    public EglSurface() {
        // No surface and no size are given, so initEgl creates the context without any surface and
        // does not make it current.
        initEgl(null, -1, -1, EGL14.EGL_NO_CONTEXT);
    }

    public EglSurface(int width, int height) {
        this(width, height, EGL14.EGL_NO_CONTEXT);
    }

    public EglSurface(Object surface) {
        this(surface, EGL14.EGL_NO_CONTEXT);
    }

    public EglSurface(Object surface, EGLContext shareContext) {
        // Rejects null here because initEgl would otherwise treat a null surface as the
        // surface-less case.
        if (surface == null)
            throw new NullPointerException();

        initEgl(surface, -1, -1, shareContext);
    }

    public EglSurface(int width, int height, EGLContext shareContext) {
        initEgl(null, width, height, shareContext);
    }

    /**
     * Prepares EGL surface.
     *
     * @param surface
     * @param width
     * @param height
     * @param shareContext
     */
    private void initEgl(Object surface, int width, int height, EGLContext shareContext) {
        // Get EGL14 display
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY)
            throw new RuntimeException("unable to get EGL14 display");

        // Initialize display
        if (!EGL14.eglInitialize(display, new int[2], 0, new int[2], 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Get config
        int[] attributes = new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 0,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGLExt.EGL_RECORDABLE_ANDROID, recordable ? 1 : 0,
                EGL14.EGL_NONE
        };

        // One slot, so eglChooseConfig returns at most one config, and configs[0] is then used for
        // the context and every surface.
        configs = new EGLConfig[1]; // Save config for future use.
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, numConfigs, 0))
            throw new RuntimeException("unable to find RGB888+recordable ES3 EGL config");

        // Create context
        context = EGL14.eglCreateContext(display, configs[0], shareContext, new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                EGL14.EGL_NONE
        }, 0);
        // Any error queued by eglCreateContext throws here, before the null check below.
        checkError("eglCreateContext");

        if (context == null)
            throw new RuntimeException("null context");

        // Get surface
        if (surface == null) {
            // A pbuffer is created only when both width and height are set; -1 in either leaves
            // the context without a surface.
            if (width != -1 && height != -1) {
                // Pbuffer surface
                int[] surfaceAttributes = new int[]{
                        EGL14.EGL_WIDTH, width,
                        EGL14.EGL_HEIGHT, height,
                        EGL14.EGL_NONE
                };

                surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttributes, 0);
            }
        } else {
            // View surface
            int[] surfaceAttributes = new int[]{
                    EGL14.EGL_NONE
            };

            // If window surface creation fails, the display and context already built are released
            // before the exception is rethrown.
            try {
                surface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttributes, 0);
                checkError("eglCreateWindowSurface");
            } catch (RuntimeException e) {
                release();
                throw e;
            }
        }
        checkError("eglCreateWindowSurface");

        // surface now holds whichever EGLSurface was created, so a pbuffer is stored and made
        // current the same way as a window surface.
        if (surface != null) {
            surfaces.put(0, (EGLSurface) surface);
            makeCurrent();
        } else {
            Logger.log(tag, "Inital surface is null", 2);
        }
    }

    /**
     * For update surface from camera preview to mediarecoder input.
     * Just only can used for one surface Egl.
     *
     * @param surface
     */
    public void updateSurface(Object surface) {
        // Returns without effect after release, which resets display to EGL_NO_DISPLAY.
        if (display == EGL14.EGL_NO_DISPLAY) {
            Logger.log(tag, "objEGLDisplay not initial:" + display, 1);
            return;
        }

        int[] surfaceAttributes = new int[]{
                EGL14.EGL_NONE
        };

        // More than one stored surface is refused, since only the single entry can be swapped.
        if (surfaces.size() > 1) {
            // Just only can used for one surface Egl
            throw new RuntimeException("do updateSurface when EGL contain more than 1 surface");
        }
        // Destroys and clears the previous surface so the new one can take key 0 alone.
        if (surfaces.size() != 0) {
            // Destroy the existing surface before creating the new one
            EGL14.eglDestroySurface(display, surfaces.get(surfaces.keyAt(0)));
            surfaces.clear();
        }

        EGLSurface tmp = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttributes, 0);
        // A null or EGL_NO_SURFACE result leads to checkError, which throws when EGL has recorded
        // an error.
        if (tmp == null || tmp == EGL14.EGL_NO_SURFACE) {
            checkError("eglCreateWindowSurface");
        }

        surfaces.put(0, tmp);
        // Rebinds the context to the new surface so later draws and swapBuffers target it.
        makeCurrent();
    }

    /**
     * Discard all resources held by this class, notably the EGL context.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds surfaces and context from the calling thread before destroying them.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            for (int i = 0; i < surfaces.size(); i++) {
                EGL14.eglDestroySurface(display, surfaces.get(surfaces.keyAt(i)));
            }

            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }

        // Fields are reset even when no display existed, so hasContext then returns false and a
        // second release makes no EGL calls.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surfaces.clear();
    }

    /**
     * Makes our EGL context and surface current.
     */
    private void makeCurrent() {
        // Binds the same surface for drawing and reading; SparseArray.get gives null when nothing
        // is stored at surfaceKey.
        if (!EGL14.eglMakeCurrent(display, currentSurface(), currentSurface(), context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    private EGLSurface currentSurface() {
        return surfaces.get(surfaceKey);
    }

    /**
     * Sets the presentation time stamp in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        // Sets the timestamp for the frame that the next swapBuffers publishes on the current
        // surface, so it must be called before that swap.
        EGLExt.eglPresentationTimeANDROID(display, currentSurface(), nsecs);
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, currentSurface());
    }

    /**
     * Returns true if a context has been created.
     */
    public boolean hasContext() {
        return context != EGL14.EGL_NO_CONTEXT;
    }

    /**
     * Checks for EGL errors.
     */
    private void checkError(String msg) {
        boolean failed = false;
        int error;
        // Drains every queued error, logging each one as hex, then throws once if any were found.
        while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            Logger.log(tag, msg + ": EGL error: 0x" + Integer.toHexString(error), 0);
            failed = true;
        }
        if (failed) {
            throw new RuntimeException("EGL error encountered (see log)");
        }
    }
}
