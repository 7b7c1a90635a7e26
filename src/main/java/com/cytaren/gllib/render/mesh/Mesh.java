package com.cytaren.gllib.render.mesh;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Geometry for one draw: an interleaved vertex buffer (position floats, then texture floats) and,
 * for draw mode 0, an index buffer. Draw mode 1 draws the vertices as a plain triangle list.
 */
public abstract class Mesh {
    public abstract FloatBuffer getVertexBuffer();

    public abstract Buffer getIndices();

    public abstract int getIndexType();

    public abstract int getIndexCount();

    public abstract int getStride();

    public abstract int getPositionSize();

    public abstract int getTexCoordSize();

    public abstract int getDrawMode();

    public int getComponentsPerVertex() {
        return getPositionSize() + getTexCoordSize();
    }
}
