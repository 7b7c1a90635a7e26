/*
 * Stand-in for the native library "opencv" that ThirdParty.OpenCV loads (a build of OpenCV with
 * its tracking module, which is not to be had here). It holds the natives those classes declare,
 * written from their callers:
 *   ModuleMaker  - a sphere mesh for an equirectangular texture (real);
 *   OpenCVFunc   - RGBA buffer to JPEG through Debian's libjpeg (real);
 *   ObjTrack     - a MOSSE correlation-filter tracker on the bitmap's grey levels (real);
 *   SisFunc      - PLAIN STAND-IN: the levelling rotation comes from the camera's own gyro
 *                  metadata, whose format is unknown, so each file gets the identity matrix
 *                  (9 little-endian floats, row-major 3x3), which leaves the picture as it is.
 * Built by the Maven build with gcc (see pom.xml) into target/native/libopencv.so.
 */
#include <jni.h>
#include <complex.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

#define VERSION "opencv stand-in 1.0"

static jstring version(JNIEnv *env) {
    return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT jstring JNICALL Java_ThirdParty_OpenCV_ObjTrack_getVersion(JNIEnv *env, jobject self) { return version(env); }
JNIEXPORT jstring JNICALL Java_ThirdParty_OpenCV_OpenCVFunc_getVersion(JNIEnv *env, jobject self) { return version(env); }
JNIEXPORT jstring JNICALL Java_ThirdParty_OpenCV_SisFunc_getVersion(JNIEnv *env, jobject self) { return version(env); }

/*
 * (slices+1)^2 vertices, row by row from the top, each x, y, z (unit sphere, the texture's centre
 * at -z) then u, v (v = 1 at the top). The mesh spans sphereFovH x 360 by sphereFovV x 180 degrees
 * of the sphere, and its texture coordinates cameraFovH by cameraFovV of the texture (fractions;
 * 1 is the whole). Returns 0, or -1 when the buffer is too small.
 */
JNIEXPORT jint JNICALL Java_ThirdParty_OpenCV_ModuleMaker_makeEqualRectToSphereModule(JNIEnv *env, jobject self,
        jobject output, jint slices, jfloat cameraFovH, jfloat cameraFovV, jfloat sphereFovH, jfloat sphereFovV) {
    float *out = (*env)->GetDirectBufferAddress(env, output);
    long count = (long) (slices + 1) * (slices + 1);
    if (out == NULL || slices <= 0 || (*env)->GetDirectBufferCapacity(env, output) < count * 5) {
        return -1;
    }
    for (int row = 0; row <= slices; row++) {
        float v = (float) row / slices;
        double lat = (0.5 - v) * M_PI * sphereFovV;
        for (int col = 0; col <= slices; col++) {
            float u = (float) col / slices;
            double lon = (u - 0.5) * 2 * M_PI * sphereFovH;
            *out++ = (float) (cos(lat) * sin(lon));
            *out++ = (float) sin(lat);
            *out++ = (float) (-cos(lat) * cos(lon));
            *out++ = 0.5f + (u - 0.5f) * cameraFovH;
            *out++ = 0.5f - (v - 0.5f) * cameraFovV;
        }
    }
    return 0;
}

/* Writes width x height RGBA pixels (rows from the top) to path as a JPEG of the given quality. */
JNIEXPORT jboolean JNICALL Java_ThirdParty_OpenCV_OpenCVFunc_saveImageBufferToJPG(JNIEnv *env, jobject self,
        jstring path, jobject buffer, jint width, jint height, jint quality) {
    unsigned char *pixels = (*env)->GetDirectBufferAddress(env, buffer);
    if (pixels == NULL || width <= 0 || height <= 0
            || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong) width * height * 4) {
        return JNI_FALSE;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *fp = fopen(file, "wb");
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (fp == NULL) {
        return JNI_FALSE;
    }
    struct jpeg_compress_struct cinfo;
    struct jpeg_error_mgr jerr;
    cinfo.err = jpeg_std_error(&jerr);
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, fp);
    cinfo.image_width = width;
    cinfo.image_height = height;
    cinfo.input_components = 4;
    cinfo.in_color_space = JCS_EXT_RGBA;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, quality, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    while (cinfo.next_scanline < cinfo.image_height) {
        JSAMPROW row = pixels + (size_t) cinfo.next_scanline * width * 4;
        jpeg_write_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    return fclose(fp) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* Stand-in: one identity rotation per input file; false when an input cannot be read. */
static int writeIdentity(JNIEnv *env, jstring input, FILE *out) {
    static const float identity[9] = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    const char *name = (*env)->GetStringUTFChars(env, input, NULL);
    FILE *in = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, input, name);
    if (in == NULL) {
        return 0;
    }
    fclose(in);
    return fwrite(identity, sizeof(float), 9, out) == 9;
}

static FILE *openOutput(JNIEnv *env, jstring outputPath) {
    const char *name = (*env)->GetStringUTFChars(env, outputPath, NULL);
    FILE *out = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, outputPath, name);
    return out;
}

JNIEXPORT jboolean JNICALL Java_ThirdParty_OpenCV_SisFunc_makeSisFile(JNIEnv *env, jobject self,
        jobjectArray inputPaths, jstring outputPath) {
    FILE *out = openOutput(env, outputPath);
    if (out == NULL) {
        return JNI_FALSE;
    }
    int ok = 1;
    jsize n = (*env)->GetArrayLength(env, inputPaths);
    for (jsize i = 0; i < n && ok; i++) {
        ok = writeIdentity(env, (*env)->GetObjectArrayElement(env, inputPaths, i), out);
    }
    return (fclose(out) == 0 && ok) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_ThirdParty_OpenCV_SisFunc_makePhotoSisFile(JNIEnv *env, jobject self,
        jstring inputPath, jstring outputPath) {
    FILE *out = openOutput(env, outputPath);
    if (out == NULL) {
        return JNI_FALSE;
    }
    int ok = writeIdentity(env, inputPath, out);
    return (fclose(out) == 0 && ok) ? JNI_TRUE : JNI_FALSE;
}

/*
 * MOSSE (Bolme et al., "Visual Object Tracking using Adaptive Correlation Filters"): the box is
 * sampled to N x N grey levels, log-scaled, normalised and windowed; the filter H* = A / B with
 * A = G . conj(F) and B = F . conj(F) + eps, G the transform of a Gaussian peak at the centre. Each
 * update correlates the new patch, moves the box to the response peak when its peak-to-sidelobe
 * ratio passes PSR_MIN, and blends the filter at the new place with rate RATE.
 */
#define N 64
#define SIGMA 2.0
#define RATE 0.125
#define PSR_MIN 5.7
#define EPS 1e-5

typedef double complex cplx;

static struct {
    int active;
    double cx, cy, w, h; /* box centre and size, in bitmap pixels */
    cplx G[N * N], A[N * N], B[N * N];
    double window[N * N];
} tracker;

static void fft1(cplx *a, int stride, int inverse) {
    cplx t[N];
    for (int i = 0; i < N; i++) {
        t[i] = a[i * stride];
    }
    for (int i = 1, j = 0; i < N; i++) {
        int bit = N >> 1;
        for (; j & bit; bit >>= 1) {
            j ^= bit;
        }
        j ^= bit;
        if (i < j) {
            cplx s = t[i];
            t[i] = t[j];
            t[j] = s;
        }
    }
    for (int len = 2; len <= N; len <<= 1) {
        cplx wl = cexp((inverse ? 2 : -2) * M_PI * I / len);
        for (int i = 0; i < N; i += len) {
            cplx w = 1;
            for (int k = 0; k < len / 2; k++) {
                cplx u = t[i + k], v = t[i + k + len / 2] * w;
                t[i + k] = u + v;
                t[i + k + len / 2] = u - v;
                w *= wl;
            }
        }
    }
    for (int i = 0; i < N; i++) {
        a[i * stride] = inverse ? t[i] / N : t[i];
    }
}

static void fft2(cplx *a, int inverse) {
    for (int r = 0; r < N; r++) {
        fft1(a + r * N, 1, inverse);
    }
    for (int c = 0; c < N; c++) {
        fft1(a + c, N, inverse);
    }
}

/* The bitmap's ARGB pixels, or NULL; the caller frees them. */
static jint *readPixels(JNIEnv *env, jobject bitmap, int *width, int *height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (*width <= 0 || *height <= 0) {
        return NULL;
    }
    jintArray array = (*env)->NewIntArray(env, *width * *height);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
            array, 0, *width, 0, 0, *width, *height);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jint *pixels = malloc(sizeof(jint) * *width * *height);
    (*env)->GetIntArrayRegion(env, array, 0, *width * *height, pixels);
    (*env)->DeleteLocalRef(env, array);
    return pixels;
}

/*
 * Samples the box around (cx, cy), turned by angle (radians) and scaled by scale, to N x N,
 * prepared and transformed into F.
 */
static void patch(const jint *pixels, int width, int height, double cx, double cy, double angle, double scale, cplx *F) {
    double sum = 0, sq = 0, v[N * N], c = cos(angle) * scale, s = sin(angle) * scale;
    for (int y = 0; y < N; y++) {
        for (int x = 0; x < N; x++) {
            double dx = (x + 0.5 - N / 2.0) * tracker.w / N, dy = (y + 0.5 - N / 2.0) * tracker.h / N;
            int px = (int) floor(cx + c * dx - s * dy);
            int py = (int) floor(cy + s * dx + c * dy);
            px = px < 0 ? 0 : (px >= width ? width - 1 : px);
            py = py < 0 ? 0 : (py >= height ? height - 1 : py);
            jint p = pixels[py * width + px];
            double grey = 0.299 * ((p >> 16) & 255) + 0.587 * ((p >> 8) & 255) + 0.114 * (p & 255);
            v[y * N + x] = log(1 + grey);
            sum += v[y * N + x];
            sq += v[y * N + x] * v[y * N + x];
        }
    }
    double mean = sum / (N * N), sd = sqrt(fmax(sq / (N * N) - mean * mean, 0)) + EPS;
    for (int i = 0; i < N * N; i++) {
        F[i] = (v[i] - mean) / sd * tracker.window[i];
    }
    fft2(F, 0);
}

JNIEXPORT jint JNICALL Java_ThirdParty_OpenCV_ObjTrack_init(JNIEnv *env, jobject self, jstring type, jobject bitmap,
        jint x, jint y, jint w, jint h) {
    int width, height;
    if (w <= 0 || h <= 0) {
        return -1;
    }
    jint *pixels = readPixels(env, bitmap, &width, &height);
    if (pixels == NULL) {
        return -1;
    }
    tracker.cx = x + w / 2.0;
    tracker.cy = y + h / 2.0;
    tracker.w = w;
    tracker.h = h;
    for (int yy = 0; yy < N; yy++) {
        for (int xx = 0; xx < N; xx++) {
            double dx = xx - N / 2, dy = yy - N / 2;
            tracker.G[yy * N + xx] = exp(-(dx * dx + dy * dy) / (2 * SIGMA * SIGMA));
            tracker.window[yy * N + xx] = (0.5 - 0.5 * cos(2 * M_PI * xx / (N - 1))) * (0.5 - 0.5 * cos(2 * M_PI * yy / (N - 1)));
        }
    }
    fft2(tracker.G, 0);
    /* Trained on the box and on slightly turned and scaled copies of it, as the method asks. */
    static const double warps[9][2] = {{0, 1}, {0.1, 1}, {-0.1, 1}, {0, 1.08}, {0, 0.92},
                                       {0.05, 1.04}, {-0.05, 0.96}, {0.05, 0.96}, {-0.05, 1.04}};
    static cplx F[N * N];
    memset(tracker.A, 0, sizeof(tracker.A));
    memset(tracker.B, 0, sizeof(tracker.B));
    for (int k = 0; k < 9; k++) {
        patch(pixels, width, height, tracker.cx, tracker.cy, warps[k][0], warps[k][1], F);
        for (int i = 0; i < N * N; i++) {
            tracker.A[i] += tracker.G[i] * conj(F[i]);
            tracker.B[i] += F[i] * conj(F[i]) + EPS;
        }
    }
    free(pixels);
    tracker.active = 1;
    return 0;
}

/* 0 and the box in output when the object is found; 1 when it is missed; -1 when not tracking. */
JNIEXPORT jint JNICALL Java_ThirdParty_OpenCV_ObjTrack_update(JNIEnv *env, jobject self, jobject bitmap, jobject output) {
    int width, height;
    if (!tracker.active) {
        return -1;
    }
    jint *pixels = readPixels(env, bitmap, &width, &height);
    if (pixels == NULL) {
        return -1;
    }
    static cplx F[N * N], R[N * N];
    patch(pixels, width, height, tracker.cx, tracker.cy, 0, 1, F);
    for (int i = 0; i < N * N; i++) {
        R[i] = tracker.A[i] / tracker.B[i] * F[i];
    }
    fft2(R, 1);
    int peak = 0;
    for (int i = 1; i < N * N; i++) {
        if (creal(R[i]) > creal(R[peak])) {
            peak = i;
        }
    }
    int px = peak % N, py = peak / N, count = 0;
    double sum = 0, sq = 0;
    for (int i = 0; i < N * N; i++) {
        if (abs(i % N - px) > 5 || abs(i / N - py) > 5) {
            sum += creal(R[i]);
            sq += creal(R[i]) * creal(R[i]);
            count++;
        }
    }
    double mean = sum / count, sd = sqrt(fmax(sq / count - mean * mean, 0));
    double psr = (creal(R[peak]) - mean) / (sd + EPS);
    if (psr < PSR_MIN) {
        free(pixels);
        return 1;
    }
    tracker.cx += (px - N / 2) * tracker.w / N;
    tracker.cy += (py - N / 2) * tracker.h / N;
    patch(pixels, width, height, tracker.cx, tracker.cy, 0, 1, F);
    free(pixels);
    for (int i = 0; i < N * N; i++) {
        tracker.A[i] = RATE * tracker.G[i] * conj(F[i]) + (1 - RATE) * tracker.A[i];
        tracker.B[i] = RATE * (F[i] * conj(F[i]) + EPS) + (1 - RATE) * tracker.B[i];
    }
    jclass rect = (*env)->GetObjectClass(env, output);
    (*env)->SetIntField(env, output, (*env)->GetFieldID(env, rect, "left", "I"), (jint) lround(tracker.cx - tracker.w / 2));
    (*env)->SetIntField(env, output, (*env)->GetFieldID(env, rect, "top", "I"), (jint) lround(tracker.cy - tracker.h / 2));
    (*env)->SetIntField(env, output, (*env)->GetFieldID(env, rect, "right", "I"), (jint) lround(tracker.cx + tracker.w / 2));
    (*env)->SetIntField(env, output, (*env)->GetFieldID(env, rect, "bottom", "I"), (jint) lround(tracker.cy + tracker.h / 2));
    return 0;
}

JNIEXPORT jint JNICALL Java_ThirdParty_OpenCV_ObjTrack_deInit(JNIEnv *env, jobject self) {
    tracker.active = 0;
    return 0;
}
