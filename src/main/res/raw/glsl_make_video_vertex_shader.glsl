// Make video: the unit quad placed by u_matrix, the bitmap texture drawn over it.
uniform mat4 u_matrix;
attribute vec2 a_position;
attribute vec2 a_texcoord;
varying vec2 v_texcoord;

void main() {
    v_texcoord = a_texcoord;
    gl_Position = u_matrix * vec4(a_position, 0.0, 1.0);
}
