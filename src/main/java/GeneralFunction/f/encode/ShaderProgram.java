/*
 * Compiles the vertex and fragment source into one GL program when constructed, so a GL context
 * must be current on the calling thread; the location lookups then query that program by name.
 */
package GeneralFunction.f.encode;

import android.opengl.GLES20;

import com.cytaren.gllib.util.ShaderUtil;

/**
 * The make-video encoder's GL program, built from its vertex and fragment source.
 */
public class ShaderProgram {
    private final int program;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        program = ShaderUtil.createProgram(ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource),
                ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource), new String[0]);
    }

    public int getProgram() {
        return program;
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }
}
