/*
 * Holds a private copy of a matrix for a shader program.
 */
package com.cytaren.gllib.render.param;

public class MatrixParam extends ShaderParam {
    public float[] matrix = new float[16];

    public MatrixParam(float[] matrix) {
        this.matrix = matrix.clone();
    }
}
