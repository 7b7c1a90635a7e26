/*
 * Copies a FloatBuffer into a new GL array buffer once, at construction, and deletes it on
 * release; both need a current GL context.
 */
package com.cytaren.gllib.render.buffer;

import android.opengl.GLES20;

import com.cytaren.gllib.util.GlWrapper;

import java.nio.FloatBuffer;

/**
 * A GL array buffer holding a copy of vertex data.
 */
public class VertexBuffer {
    private final int[] bufferId = {0};

    public VertexBuffer(FloatBuffer data) {
        GlWrapper.glGenBuffers(1, bufferId, 0);
        GlWrapper.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId[0]);
        // The size is in bytes, four per float, so a limit of 20 floats gives 80 bytes.
        GlWrapper.glBufferData(GLES20.GL_ARRAY_BUFFER, data.limit() * 4, data, GLES20.GL_STATIC_DRAW);
        GlWrapper.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void release() {
        if (bufferId[0] != 0) {
            GlWrapper.glDeleteBuffers(1, bufferId, 0);
            bufferId[0] = 0;
        }
    }
}
