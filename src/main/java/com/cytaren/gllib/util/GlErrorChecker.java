package com.cytaren.gllib.util;

import android.opengl.GLES20;

/**
 * Throws when GL reports an error after the named operation.
 */
public class GlErrorChecker {
    public static void check(String operation) {
        int error = GlWrapper.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(operation + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
