/*
 * Wraps GL's compile and link steps so that any failure deletes the failed object and throws a
 * RuntimeException carrying GL's info log. Output of compileShader feeds createProgram, and
 * loadRawResource supplies source text for compileShader.
 */
package com.cytaren.gllib.util;

import android.content.Context;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compiles shaders, links programs and reads shader sources from raw resources.
 */
public class ShaderUtil {
    public static int compileShader(int type, String source) {
        int shader = GlWrapper.glCreateShader(type);
        GlErrorChecker.check("glCreateShader");
        GlWrapper.glShaderSource(shader, source);
        GlWrapper.glCompileShader(shader);
        int[] status = new int[1];
        GlWrapper.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of zero means failure; the log is read before the delete because it belongs to
        // the shader object.
        if (status[0] == 0) {
            String info = GlWrapper.glGetShaderInfoLog(shader);
            GlWrapper.glDeleteShader(shader);
            throw new RuntimeException("Shader compile failed: " + info);
        }
        return shader;
    }

    /**
     * Attribute i is bound to location i before linking.
     */
    public static int createProgram(int vertexShader, int fragmentShader, String[] attributes) {
        int program = GlWrapper.glCreateProgram();
        GlErrorChecker.check("glCreateProgram");
        GlWrapper.glAttachShader(program, vertexShader);
        GlWrapper.glAttachShader(program, fragmentShader);
        // The array order fixes the locations: a two-name array binds the first name to 0 and the
        // second to 1, so callers can pass those numbers to glVertexAttribPointer without
        // querying.
        for (int i = 0; i < attributes.length; i++) {
            GlWrapper.glBindAttribLocation(program, i, attributes[i]);
        }
        GlWrapper.glLinkProgram(program);
        int[] status = new int[1];
        GlWrapper.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String info = GlWrapper.glGetProgramInfoLog(program);
            GlWrapper.glDeleteProgram(program);
            throw new RuntimeException("Program link failed: " + info);
        }
        // The shaders stay attached; deleting them is left to the caller.
        return program;
    }

    public static String loadRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 whatever the platform default is.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // The IOException becomes unchecked with the resource id in the message;
            // try-with-resources closes the stream on both paths.
            throw new RuntimeException("Cannot read raw resource " + resId, e);
        }
    }
}
