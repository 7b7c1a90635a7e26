/*
 * Base for a linked GL program that subclasses specialise. `load` fetches vertex and fragment
 * sources for the stored content type from the subclass, compiles and links them, and caches the
 * MVP and texture-matrix uniform locations plus the position and texture-coordinate attribute
 * locations. It then lets the subclass look up its own locations, so `load` must complete on a
 * thread with a current GL context before `use` or any handle getter is meaningful. The handles
 * stay 0 until then.
 */
package com.cytaren.gllib.render.program;

import android.content.Context;

import com.cytaren.gllib.render.param.ShaderParam;
import com.cytaren.gllib.util.GlErrorChecker;
import com.cytaren.gllib.util.ShaderUtil;

import static android.opengl.GLES20.GL_FRAGMENT_SHADER;
import static android.opengl.GLES20.GL_VERTEX_SHADER;
import static com.cytaren.gllib.util.GlWrapper.*;

public abstract class ShaderProgram {
    private boolean linked = false;
    private int programId;
    private int mvpMatrixHandle;
    private int textureMatrixHandle;
    private int positionHandle;
    private int texCoordHandle;

    /**
     * The content type is kept until `load`, which passes it to both source loaders.
     */
    public ShaderProgram(int contentType) {
        this.contentType = contentType;
    }

    abstract String loadVertexSource(Context context, int contentType);
    abstract String loadFragmentSource(Context context, int contentType);
    abstract void bindLocations(int programId);
    public abstract int getTextureCount();
    public abstract int getTextureHandle(int index);
    public abstract void applyParam(ShaderParam param);
    private int contentType;

    public ShaderProgram load(Context context) {
        String lVertexSource = loadVertexSource(context, contentType);
        String lFragmentSource = loadFragmentSource(context, contentType);

        int lVertexShader = ShaderUtil.compileShader(GL_VERTEX_SHADER, lVertexSource);
        int lFragmentShader = ShaderUtil.compileShader(GL_FRAGMENT_SHADER, lFragmentSource);

        programId = ShaderUtil.createProgram(lVertexShader, lFragmentShader, new String[]{"a_Position", "a_TexCoordinate"});

        mvpMatrixHandle = glGetUniformLocation(programId, "u_MVPMatrix");
        textureMatrixHandle = glGetUniformLocation(programId, "u_TextureMatrix");
        positionHandle = glGetAttribLocation(programId, "a_Position");
        texCoordHandle = glGetAttribLocation(programId, "a_TexCoordinate");
        // A single error check covers all four lookups above.
        GlErrorChecker.check("glGetUniformLocation");

        // Subclass lookups run only after the program has been created, so they can query its
        // uniforms.
        bindLocations(programId);


        GlErrorChecker.check("getExternalHandle");

        // Set only when every step of `load` returned without throwing.
        linked = true;

        return this;
    }

    public boolean isLinked() {
        return linked;
    }

    public void release() {
        glDeleteProgram(programId);
    }

    public void use() {
        glUseProgram(programId);
    }

    public int getMvpMatrixHandle() {
        return mvpMatrixHandle;
    }

    public int getTextureMatrixHandle() {
        return textureMatrixHandle;
    }

    public int getPositionHandle() {
        return positionHandle;
    }

    public int getTexCoordHandle() {
        return texCoordHandle;
    }
}
