/*
 * Builds a flat grid of quads spanning clip space -1..1 on both axes. Each vertex interleaves an
 * x,y position with a texture coordinate that maps the grid onto a sub-rectangle of the texture,
 * optionally scaled. The grid has `horizontalCut` × `verticalCut` cells, and each cell owns its
 * own four vertices plus two index triangles, so the mesh reports indexed draw mode 0. Indices are
 * unsigned shorts unless the index count exceeds 32767, in which case an int buffer is used. Both
 * buffers are rewound after filling so readers start at element 0.
 */
package com.cytaren.gllib.render.mesh;

import GeneralFunction.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import static android.opengl.GLES20.GL_UNSIGNED_INT;
import static android.opengl.GLES20.GL_UNSIGNED_SHORT;

public class PanoramicMesh extends Mesh {
    private final String tag = "PanoramicProjection";

    private FloatBuffer vertexBuffer;
    private Buffer indexBuffer;
    /**
     * Default index type; the constructor switches it to unsigned int for large grids.
     */
    private int indexType = GL_UNSIGNED_SHORT;
    private int indexCount;


    public PanoramicMesh(float widthTexture, float heightTexture,
                         float widthSrcClip, float heightSrcClip,
                         float widthSrc, float heightSrc) {
        // Uses unit texture-coordinate scale.
        this(widthTexture, heightTexture, widthSrcClip, heightSrcClip, widthSrc, heightSrc, 1.0f, 1.0f);
    }

    public PanoramicMesh(float widthTexture, float heightTexture,
                         float widthSrcClip, float heightSrcClip,
                         float widthSrc, float heightSrc,
                         float scaleTX, float scaleTY) {
        // A single cell, i.e. one quad of four vertices and six indices.
        this(widthTexture, heightTexture, widthSrcClip, heightSrcClip, widthSrc, heightSrc, scaleTX, scaleTY, 1, 1);
    }

    // scaleTX/scaleTY 纹理坐标最终要乘的系数
    public PanoramicMesh(float widthTexture, float heightTexture,
                         float widthSrcClip, float heightSrcClip,
                         float widthSrc, float heightSrc,
                         float scaleTX, float scaleTY,
                         int horizontalCut, int verticalCut) {
        // Vertices are not shared between cells. For example, a 100 × 100 grid gives 40000
        // vertices and 60000 indices.
        int lVertexCount = horizontalCut * verticalCut * 4;
        int lIndices = horizontalCut * verticalCut * 6;
        // While the index count is at most 32767, the largest vertex index is below 4 × 32767 / 6,
        // which is about 21845, so the short casts below cannot overflow.
        if (lIndices > 32767) {
            Logger.log(tag, "lIndices:" + lIndices + ">32767, use int", 2);
            indexType = GL_UNSIGNED_INT;
        }
        // Four floats per vertex (x, y, s, t) at 4 bytes each, which is the 16-byte stride
        // reported by `getStride`.
        vertexBuffer =
                ByteBuffer.allocateDirect(lVertexCount * (2 + 2) * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
        if (indexType == GL_UNSIGNED_INT) {
            indexBuffer =
                    ByteBuffer.allocateDirect(lIndices * 4)
                            .order(ByteOrder.nativeOrder())
                            .asIntBuffer();
        } else

        {
            indexBuffer =
                    ByteBuffer.allocateDirect(lIndices * 2)
                            .order(ByteOrder.nativeOrder())
                            .asShortBuffer();
        }

        // Texture rows run from t = y0 down to y0 - yh, while positions run from y = 1 to -1. For
        // example, a texture width of 2000, clip of 500 and source of 1000 give s from 0.25 to
        // 0.75, and a height clip of 0 with source equal to texture height gives t from 1 to 0.
        float x0 = widthSrcClip / widthTexture;
        float y0 = 1.0f - heightSrcClip / heightTexture;
        float xw = widthSrc / widthTexture;
        float yh = heightSrc / heightTexture;

        int lPointIndex = 0;

        // Cells are filled row by row and left to right. Each cell's vertices are written in the
        // order top-left, top-right, bottom-left, bottom-right (offsets 0 to 3). With 2 horizontal
        // cuts, cut 0 spans x -1..0 and cut 1 spans 0..1.
        for (int row = 0; row < verticalCut; row++) {
            for (int cut = 0; cut < horizontalCut; cut++) {
                vertexBuffer.put(
                        new float[]{
                                -1 + (float) (2 * cut) / horizontalCut, 1 - (float) (2 * row) / verticalCut,
                                (x0 + xw * (float) cut / horizontalCut) * scaleTX, (y0 - yh * (float) (row) / verticalCut) * scaleTY,
                                -1 + (float) (2 * (cut + 1)) / horizontalCut, 1 - (float) (2 * row) / verticalCut,
                                (x0 + xw * (float) (cut + 1) / horizontalCut) * scaleTX, (y0 - yh * (float) (row) / verticalCut) * scaleTY,
                                -1 + (float) (2 * cut) / horizontalCut, 1 - (float) (2 * (row + 1)) / verticalCut,
                                (x0 + xw * (float) cut / horizontalCut) * scaleTX, (y0 - yh * (float) (row + 1) / verticalCut) * scaleTY,
                                -1 + (float) (2 * (cut + 1)) / horizontalCut, 1 - (float) (2 * (row + 1)) / verticalCut,
                                (x0 + xw * (float) (cut + 1) / horizontalCut) * scaleTX, (y0 - yh * (float) (row + 1) / verticalCut) * scaleTY,
                        }

                );

                // The two triangles (0,1,3) and (0,3,2) share the diagonal from top-left to
                // bottom-right and together cover the cell.
                if (indexType == GL_UNSIGNED_INT) {
                    ((IntBuffer) indexBuffer).put(
                            new int[]{
                                    lPointIndex, lPointIndex + 1, lPointIndex + 3,
                            }
                    );
                    ((IntBuffer) indexBuffer).put(
                            new int[]{
                                    lPointIndex, lPointIndex + 3, lPointIndex + 2,
                            }
                    );
                } else {
                    ((ShortBuffer) indexBuffer).put(
                            new short[]{
                                    (short) lPointIndex, (short) (lPointIndex + 1), (short) (lPointIndex + 3),
                            }
                    );
                    ((ShortBuffer) indexBuffer).put(
                            new short[]{
                                    (short) lPointIndex, (short) (lPointIndex + 3), (short) (lPointIndex + 2),
                            }
                    );
                }
                // Each cell appended four vertices, so the next cell's first vertex index is 4
                // further on.
                lPointIndex += 4;
            }
        }

        indexCount = lIndices;
        // `put` advanced both positions. Rewinding is required because `SceneDrawer` passes these
        // buffers, and duplicates of them, to GL starting at their current position.
        vertexBuffer.position(0);
        indexBuffer.position(0);
    }

    @Override
    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    @Override
    public Buffer getIndices() {
        return indexBuffer;
    }

    @Override
    public int getIndexType() {
        return indexType;
    }

    @Override
    public int getIndexCount() {
        return indexCount;
    }

    /**
     * Stride in bytes, not floats; it must match the four-float layout filled above.
     */
    @Override
    public int getStride() {
        return (2 + 2) * 4;
    }

    @Override
    public int getPositionSize() {
        return 2;
    }

    @Override
    public int getTexCoordSize() {
        return 2;
    }

    /**
     * Draw mode 0 makes `SceneDrawer` use `glDrawElements` with these indices.
     */
    @Override
    public int getDrawMode() {
        return 0;
    }
}
