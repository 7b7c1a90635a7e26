// Equirectangular to equirectangular: the pixel's direction (u = longitude, v = latitude from the
// top row) is turned by u_RotateMatrix and the picture is sampled where that direction lands.
#extension GL_OES_EGL_image_external : require
precision highp float;
uniform samplerExternalOES u_Texture0;
uniform mat3 u_RotateMatrix;
varying vec2 v_TexCoordinate;
const float PI = 3.14159265;

void main() {
    float lon = (v_TexCoordinate.x - 0.5) * 2.0 * PI;
    float lat = (0.5 - v_TexCoordinate.y) * PI;
    vec3 dir = u_RotateMatrix * vec3(cos(lat) * sin(lon), sin(lat), -cos(lat) * cos(lon));
    vec2 uv = vec2(atan(dir.x, -dir.z) / (2.0 * PI) + 0.5, 0.5 - asin(clamp(dir.y, -1.0, 1.0)) / PI);
    gl_FragColor = texture2D(u_Texture0, uv);
}
