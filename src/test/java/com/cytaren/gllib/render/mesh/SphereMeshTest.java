package com.cytaren.gllib.render.mesh;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class SphereMeshTest {
    @Test
    public void coversTheUnitSphereWithTheWholeTexture() {
        SphereMesh mesh = new SphereMesh(4, 1, 1, 1, 1);
        FloatBuffer vertices = mesh.getVertexBuffer();
        assertEquals(25 * 5, vertices.limit());
        float[] v = new float[5];
        vertices.position(12 * 5);
        vertices.get(v);
        assertEquals(-1, v[2], 1e-6);
        assertEquals(0.5f, v[3], 1e-6);
        assertEquals(0.5f, v[4], 1e-6);
        vertices.position(0);
        vertices.get(v);
        assertEquals(1, v[1], 1e-6);
        assertEquals(1, v[4], 1e-6);
        assertEquals(6 * 16, mesh.getIndexCount());
    }
}
