/*
 * Builds an indexed mesh over a (slices + 1) × (slices + 1) grid of shared vertices. Each vertex
 * has three position floats and two texture-coordinate floats, and `ModuleMaker` writes their
 * contents into the vertex buffer. This class fills only the triangle indices, two triangles per
 * grid cell, stored as unsigned shorts, and rewinds both buffers afterwards.
 */
package com.cytaren.gllib.render.mesh;

import ThirdParty.OpenCV.ModuleMaker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SphereMesh extends Mesh {
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private int indexCount;

    public SphereMesh(int slices, float scaleX, float scaleY, float scaleTX, float scaleTY) {
        // Neighbouring cells share vertices. For example, 64 slices give 65 × 65 = 4225 vertices
        // and 6 × 64 × 64 = 24576 indices.
        int verticesPerRow = slices + 1;
        int vertexCount = verticesPerRow * verticesPerRow;
        // the vertex count overflows int for very large slice counts
        if (vertexCount < 0) {
            throw new RuntimeException("nSlices " + slices + " too big for vertex");
        }

        indexCount = 3 * 2 * slices * slices * 1;
        // Five floats of 4 bytes per vertex, matching the 20-byte stride reported by `getStride`.
        vertexBuffer =
                ByteBuffer.allocateDirect(vertexCount * (3 + 2) * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();

        // Two bytes per unsigned short index.
        indexBuffer =
                ByteBuffer
                        .allocateDirect(2 * indexCount)
                        .order(ByteOrder.nativeOrder())
                        .asShortBuffer();

        ModuleMaker moduleMaker = new ModuleMaker();
        moduleMaker.makeEqualRectToSphereModule(vertexBuffer, slices, scaleX, scaleY, scaleTX, scaleTY);
        fillIndices(slices, verticesPerRow);

        vertexBuffer.position(0);
        indexBuffer.position(0);
    }

    private void fillIndices(int slices, int verticesPerRow) {
        // Indices are built in an array and copied in with one bulk `put`.
        short[] data = new short[indexCount];
        int index = 0;
        for (int sliceRow = 0; sliceRow < slices; sliceRow++) {
            for (int sliceColume = 0; sliceColume < slices; sliceColume++) {
                // For cell (r, c) with V vertices per row, the triangles are (rV + c, (r + 1)V +
                // c, (r + 1)V + c + 1) and (rV + c, (r + 1)V + c + 1, rV + c + 1). With 2 slices
                // (V = 3), cell (0,0) gives 0,3,4 and 0,4,1.
                data[index++] = (short) (sliceRow * verticesPerRow + sliceColume);
                data[index++] = (short) ((sliceRow + 1) * verticesPerRow + sliceColume);
                data[index++] = (short) (
                        (sliceRow + 1) * verticesPerRow + (sliceColume + 1)
                );
                data[index++] = (short) (sliceRow * verticesPerRow + sliceColume);
                data[index++] = (short) (
                        (sliceRow + 1) * verticesPerRow + (sliceColume + 1)
                );
                data[index++] = (short) (sliceRow * verticesPerRow + (sliceColume + 1));
            }
        }
        // This advances the buffer position, which the constructor rewinds afterwards.
        indexBuffer.put(data, 0, indexCount);
    }

    @Override
    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    @Override
    public Buffer getIndices() {
        return getIndexBuffer();
    }

    public ShortBuffer getIndexBuffer() {
        return indexBuffer;
    }

    @Override
    public int getIndexType() {
        // The index type matches the short buffer built in `fillIndices`.
        return GL10.GL_UNSIGNED_SHORT;
    }

    @Override
    public int getIndexCount() {
        return indexCount;
    }

    @Override
    public int getStride() {
        return (3 + 2) * 4;
    }

    @Override
    public int getPositionSize() {
        return 3;
    }

    @Override
    public int getTexCoordSize() {
        return 2;
    }

    @Override
    public int getDrawMode() {
        return 0;
    }
}
