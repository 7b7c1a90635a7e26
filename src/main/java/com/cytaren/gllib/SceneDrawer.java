/*
 * Sets up GL state for one mesh draw and issues it once per horizontal viewport tile. `draw` first
 * fixes depth and blend state, then activates the program and its parameters. It then binds
 * textures to consecutive units and uploads the texture matrix (combined with the render state's
 * transform) and the MVP matrix. Next it points the position and texture-coordinate attributes
 * into the mesh's interleaved vertex buffer, draws, and finally rebinds the default framebuffer.
 * `drawRaw` only activates the program, applies parameters and draws the tiles, so it depends on
 * whatever blend, texture, uniform and attribute state is already current.
 */
package com.cytaren.gllib;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.cytaren.gllib.render.mesh.Mesh;
import com.cytaren.gllib.render.param.ShaderParam;
import com.cytaren.gllib.render.program.ShaderProgram;
import com.cytaren.gllib.render.state.RenderState;
import com.cytaren.gllib.render.texture.Texture;
import com.cytaren.gllib.util.GlErrorChecker;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_DEPTH_TEST;
import static android.opengl.GLES20.GL_DST_ALPHA;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_ONE;
import static android.opengl.GLES20.GL_SRC_ALPHA;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TRIANGLES;
import static com.cytaren.gllib.util.GlWrapper.*;

class SceneDrawer {
    static void draw(ShaderProgram shaderProgram, Texture[] textures, Mesh mesh, ShaderParam param,
                     RenderState renderState, int blendMode) {
        // Depth testing is always off here. Blend mode 0 disables blending, 1 adds source and
        // destination, and 2 weights them by source alpha and destination alpha. Any other value
        // leaves the previous blend state untouched.
        glDisable(GL_DEPTH_TEST);
        switch (blendMode) {
            case 0:
                glDisable(GL_BLEND);
                break;
            case 1:
                glEnable(GL_BLEND);
                glBlendFunc(GL_ONE, GL_ONE);
                break;
            case 2:
                glEnable(GL_BLEND);
                glBlendFunc(GL_SRC_ALPHA, GL_DST_ALPHA);
                break;
            default:
                break;
        }

        // The program must be in use before `applyParam` and the `glUniform` calls below, because
        // uniform uploads target the current program.
        shaderProgram.use();
        shaderProgram.applyParam(param);
        GlErrorChecker.check("execute");
        if (textures != null) {
            // A null array skips texture binding. Otherwise the array length must equal the
            // program's sampler count, or this throws before any texture unit is touched.
            if (textures.length != shaderProgram.getTextureCount()) {
                throw new RuntimeException("Texture number not match "
                        + textures.length + " != " + shaderProgram.getTextureCount());
            }
            for (int i = 0; i < shaderProgram.getTextureCount(); i++) {
                // Texture i goes to unit `GL_TEXTURE0` + i, and sampler uniform i is set to i, so
                // the shader's i-th sampler reads that unit.
                glActiveTexture(GL_TEXTURE0 + i);
                glBindTexture(textures[i].getTarget(), textures[i].getTextureId());
                glUniform1i(shaderProgram.getTextureHandle(i), i);
            }
        }
        float[] matrix;
        if (textures != null) {
            matrix = textures[0].getMatrix();
        } else {
            matrix = new float[16];
            // With no textures, identity is used, so the uploaded texture matrix reduces to the
            // render state's transform.
            Matrix.setIdentityM(matrix, 0);
        }
        // Android's `multiplyMM` result must not overlap its operands, so the left operand is a
        // clone. The result is textureMatrix × transform, written back into `matrix`.
        Matrix.multiplyMM(matrix, 0, matrix.clone(), 0, renderState.getTransformMatrix(), 0);
        glUniformMatrix4fv(shaderProgram.getTextureMatrixHandle(), 1, false, matrix, 0);
        GlErrorChecker.check("glUniformMatrix4fv");

        glUniformMatrix4fv(shaderProgram.getMvpMatrixHandle(), 1, false, renderState.getMvpMatrix(), 0);
        GlErrorChecker.check("glUniformMatrix4fv");

        int handlePosition = shaderProgram.getPositionHandle();
        int handleTexCoord = shaderProgram.getTexCoordHandle();

        glEnableVertexAttribArray(handlePosition);
        GlErrorChecker.check("glEnableVertexAttribArray");
        glVertexAttribPointer(
                handlePosition, mesh.getPositionSize(),
                GL_FLOAT, false,
                mesh.getStride(), mesh.getVertexBuffer()
        );
        GlErrorChecker.check("glVertexAttribPointer");

        glEnableVertexAttribArray(handleTexCoord);
        GlErrorChecker.check("glEnableVertexAttribArray");
        // `duplicate()` gives an independent position, so offsetting it by `getPositionSize()`
        // floats does not move the mesh's own buffer. For `PanoramicMesh` (stride 16 bytes, two
        // position floats), texture coordinates start at float 2 of each vertex.
        glVertexAttribPointer(
                handleTexCoord, mesh.getTexCoordSize(),
                GL_FLOAT, false,
                mesh.getStride(),
                mesh.getVertexBuffer().duplicate().position(mesh.getPositionSize())
        );
        GlErrorChecker.check("glVertexAttribPointer");

        Rect viewport = renderState.getViewport();
        int tileCount = renderState.getTileCount();
        // Each tile gets width / tileCount pixels via integer division. With width 1000 and 2
        // tiles, the tiles start at left and left + 500, each 500 wide. With width 1001, one pixel
        // column is left uncovered. A tileCount of 0 skips the loop.
        for (int i = 0; i < tileCount; i++) {
            glViewport(
                    viewport.left + i * (viewport.width() / tileCount),
                    viewport.top,
                    (viewport.width() / tileCount),
                    viewport.height()
            );
            // Draw mode 1 draws unindexed, with the vertex count being buffer floats divided by
            // floats per vertex. Mode 0 draws through the index buffer. Any other mode draws
            // nothing.
            if (mesh.getDrawMode() == 1) {
                glDrawArrays(GL_TRIANGLES, 0, mesh.getVertexBuffer().limit() / mesh.getComponentsPerVertex());
            } else if (mesh.getDrawMode() == 0) {
                glDrawElements(GL_TRIANGLES, mesh.getIndexCount(), mesh.getIndexType(), mesh.getIndices());
            }
            GlErrorChecker.check("glDrawElements");
        }
        // Leaves the default framebuffer bound once drawing is finished.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        GlErrorChecker.check("glBindFramebuffer");
    }

    static void drawRaw(ShaderProgram shaderProgram, Mesh mesh, ShaderParam param, RenderState renderState) {

        shaderProgram.use();
        shaderProgram.applyParam(param);


        Rect viewport = renderState.getViewport();
        int tileCount = renderState.getTileCount();
        for (int i = 0; i < tileCount; i++) {
            glViewport(
                    viewport.left + i * (viewport.width() / tileCount),
                    viewport.top,
                    (viewport.width() / tileCount),
                    viewport.height()
            );
            if (mesh.getDrawMode() == 1) {
                glDrawArrays(GL_TRIANGLES, 0, mesh.getVertexBuffer().limit() / mesh.getComponentsPerVertex());
            } else if (mesh.getDrawMode() == 0) {
                glDrawElements(GL_TRIANGLES, mesh.getIndexCount(), mesh.getIndexType(), mesh.getIndices());
            }
        }
    }
}
