/*
 * Static one-line pass-throughs to GLES20 with the same names and arguments, so every GL call the
 * library makes goes through one class. Like GLES20 itself, each must run on a thread with a
 * current EGL context.
 */
package com.cytaren.gllib.util;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * The GLES20 calls the library makes, passed straight through to GLES20.
 */
public class GlWrapper {
    /**
     * Takes the unit enum, GL_TEXTURE0 plus the unit, whereas a sampler uniform set with
     * glUniform1i takes the plain unit number, so GL_TEXTURE1 pairs with 1.
     */
    public static void glActiveTexture(int texture) { GLES20.glActiveTexture(texture); }
    public static void glAttachShader(int program, int shader) { GLES20.glAttachShader(program, shader); }
    /**
     * Takes effect only at the program's next glLinkProgram, which is why ShaderUtil binds before
     * linking.
     */
    public static void glBindAttribLocation(int program, int index, String name) { GLES20.glBindAttribLocation(program, index, name); }
    public static void glBindBuffer(int target, int buffer) { GLES20.glBindBuffer(target, buffer); }
    public static void glBindFramebuffer(int target, int framebuffer) { GLES20.glBindFramebuffer(target, framebuffer); }
    public static void glBindTexture(int target, int texture) { GLES20.glBindTexture(target, texture); }
    public static void glBlendFunc(int sfactor, int dfactor) { GLES20.glBlendFunc(sfactor, dfactor); }
    /**
     * size is in bytes, not elements.
     */
    public static void glBufferData(int target, int size, Buffer data, int usage) { GLES20.glBufferData(target, size, data, usage); }
    public static void glClear(int mask) { GLES20.glClear(mask); }
    public static void glClearColor(float red, float green, float blue, float alpha) { GLES20.glClearColor(red, green, blue, alpha); }
    public static void glCompileShader(int shader) { GLES20.glCompileShader(shader); }
    public static int glCreateProgram() { return GLES20.glCreateProgram(); }
    public static int glCreateShader(int type) { return GLES20.glCreateShader(type); }
    public static void glDeleteProgram(int program) { GLES20.glDeleteProgram(program); }
    /**
     * Deleting a shader that is still attached only marks it; GL frees it once it is detached or
     * its program is deleted.
     */
    public static void glDeleteShader(int shader) { GLES20.glDeleteShader(shader); }
    public static void glDeleteBuffers(int n, int[] buffers, int offset) { GLES20.glDeleteBuffers(n, buffers, offset); }
    public static void glDeleteTextures(int n, int[] textures, int offset) { GLES20.glDeleteTextures(n, textures, offset); }
    public static void glDisable(int cap) { GLES20.glDisable(cap); }
    /**
     * count is a number of vertices, not of floats.
     */
    public static void glDrawArrays(int mode, int first, int count) { GLES20.glDrawArrays(mode, first, count); }
    /**
     * count is the number of indices and type their GL type, such as GL_UNSIGNED_SHORT.
     */
    public static void glDrawElements(int mode, int count, int type, Buffer indices) { GLES20.glDrawElements(mode, count, type, indices); }
    public static void glEnable(int cap) { GLES20.glEnable(cap); }
    public static void glEnableVertexAttribArray(int index) { GLES20.glEnableVertexAttribArray(index); }
    public static void glGenBuffers(int n, int[] buffers, int offset) { GLES20.glGenBuffers(n, buffers, offset); }
    public static void glGenTextures(int n, int[] textures, int offset) { GLES20.glGenTextures(n, textures, offset); }
    /**
     * Returns -1 for a name that is not an active attribute of the linked program.
     */
    public static int glGetAttribLocation(int program, String name) { return GLES20.glGetAttribLocation(program, name); }
    /**
     * Returns one recorded error and clears its flag, or GL_NO_ERROR when none is pending.
     */
    public static int glGetError() { return GLES20.glGetError(); }
    public static void glGetIntegerv(int pname, int[] params, int offset) { GLES20.glGetIntegerv(pname, params, offset); }
    public static void glGetProgramiv(int program, int pname, int[] params, int offset) { GLES20.glGetProgramiv(program, pname, params, offset); }
    public static String glGetProgramInfoLog(int program) { return GLES20.glGetProgramInfoLog(program); }
    public static void glGetShaderiv(int shader, int pname, int[] params, int offset) { GLES20.glGetShaderiv(shader, pname, params, offset); }
    public static String glGetShaderInfoLog(int shader) { return GLES20.glGetShaderInfoLog(shader); }
    /**
     * Returns -1 for a name that is not an active uniform; uniform calls with location -1 are
     * silently ignored.
     */
    public static int glGetUniformLocation(int program, String name) { return GLES20.glGetUniformLocation(program, name); }
    public static void glLinkProgram(int program) { GLES20.glLinkProgram(program); }
    /**
     * x and y count from the framebuffer's bottom-left corner.
     */
    public static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) { GLES20.glReadPixels(x, y, width, height, format, type, pixels); }
    public static void glShaderSource(int shader, String string) { GLES20.glShaderSource(shader, string); }
    public static void glTexParameteri(int target, int pname, int param) { GLES20.glTexParameteri(target, pname, param); }
    public static void glUniform1i(int location, int x) { GLES20.glUniform1i(location, x); }
    public static void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) { GLES20.glUniformMatrix3fv(location, count, transpose, value, offset); }
    /**
     * In OpenGL ES 2.0 transpose must be false, so matrices go in column-major, as
     * android.opengl.Matrix builds them.
     */
    public static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) { GLES20.glUniformMatrix4fv(location, count, transpose, value, offset); }
    public static void glUseProgram(int program) { GLES20.glUseProgram(program); }
    /**
     * stride is in bytes, and 0 means tightly packed.
     */
    public static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) { GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr); }
    /**
     * The origin is the bottom-left corner of the framebuffer.
     */
    public static void glViewport(int x, int y, int width, int height) { GLES20.glViewport(x, y, width, height); }
}
