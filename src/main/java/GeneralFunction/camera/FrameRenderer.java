package GeneralFunction.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.view.Surface;

import com.cytaren.gllib.GlPipeline;
import com.cytaren.gllib.render.mesh.PanoramicMesh;
import com.cytaren.gllib.render.mesh.SphereMesh;
import com.cytaren.gllib.render.param.MatrixParam;
import com.cytaren.gllib.render.program.TextureShaderProgram;
import com.cytaren.gllib.render.state.RenderState;
import com.cytaren.gllib.render.texture.BitmapTexture;
import com.cytaren.gllib.render.texture.FrameSource;
import com.cytaren.gllib.render.texture.FrameTexture;

/**
 * Draws the player's picture with the GL context current on the calling (GL) thread. The
 * equirectangular frame, from the decoder's surface (mode 1) or from a bitmap (mode 0), is put on
 * a sphere seen by the camera pose, or shown flat (layout mode 1). The sensor rotation turns the
 * picture in the shader.
 */
public class FrameRenderer {
    private static final float SPHERE_UNIT = 700;
    private static final int SPHERE_SLICES = 64;
    private GlPipeline pipeline;
    private FrameTexture frameTexture;
    private int videoProgram, bitmapProgram, videoTexture, bitmapTexture, sphere, plane;
    private boolean started = false;
    private boolean initialized = false;
    int mode = 0;
    int layoutMode = 0;
    boolean flip = false;
    boolean showEnabled = true;
    int surfaceWidth = 1, surfaceHeight = 1;
    int sourceWidth, sourceHeight;
    int frameWidth = 1, frameHeight = 1, frameRotation;
    boolean frameFlip;
    float zoom = 1, translateX, translateY;
    float scale = 1;
    float fov, focalLength, xAxis, yAxis;
    float[] rotationMatrix = new float[16];

    public FrameRenderer() {
        Matrix.setIdentityM(rotationMatrix, 0);
    }

    public void init(int width, int height, Context context) {
        setSize(width, height);
        pipeline = new GlPipeline();
        frameTexture = new FrameTexture().toRenderable();
        videoProgram = pipeline.addProgram(new TextureShaderProgram(0).load(context));
        bitmapProgram = pipeline.addProgram(new TextureShaderProgram(1).load(context));
        videoTexture = pipeline.addTexture(frameTexture);
        bitmapTexture = pipeline.addTexture(new BitmapTexture().create());
        sphere = pipeline.addRenderTarget(new SphereMesh(SPHERE_SLICES, 1, 1, 1, 1));
        plane = pipeline.addRenderTarget(new PanoramicMesh(1, 1, 0, 0, 1, 1));
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * True once a frame has been set up, so there is something to draw.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void destroy() {
        if (pipeline != null) {
            pipeline.release();
            pipeline = null;
        }
        started = false;
        initialized = false;
    }

    public void setFrameListener(FrameSource.FrameListener listener) {
        frameTexture.setFrameListener(listener);
    }

    public Surface getSurface() {
        return frameTexture.getSurface();
    }

    public int getTextureId() {
        return frameTexture.getTextureId();
    }

    public void setBitmap(Bitmap bitmap) {
        ((BitmapTexture) pipeline.getTexture(bitmapTexture)).upload(bitmap);
    }

    /**
     * 0 draws the bitmap, 1 the decoder's surface.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
        frameTexture.getSurfaceTexture().setDefaultBufferSize(width, height);
    }

    /**
     * 0 the sphere, 1 the whole frame flat.
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    /**
     * Off leaves the view black.
     */
    public void setShowEnabled(boolean show) {
        showEnabled = show;
    }

    /**
     * The frame's shown size and rotation (degrees), whether the source mirrors it, and the 2D
     * zoom and pan (pixels) of the flat layout.
     */
    public void setupFrame(int width, int height, int rotation, boolean flip, float zoom, float translateX, float translateY) {
        frameWidth = width;
        frameHeight = height;
        frameRotation = rotation;
        frameFlip = flip;
        this.zoom = zoom;
        this.translateX = translateX;
        this.translateY = translateY;
        initialized = true;
    }

    /**
     * The sphere's radius as a share of SPHERE_UNIT.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The camera looks from focalLength behind the sphere's centre, turned by xAxis (yaw) and
     * yAxis (pitch) degrees; rotationMatrix (the sensor's) turns the picture; rotation is the
     * source's own rotation.
     */
    public void setCameraPose(float fov, float focalLength, float xAxis, float yAxis, float[] rotationMatrix, int rotation) {
        this.fov = fov;
        this.focalLength = focalLength;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.rotationMatrix = rotationMatrix.clone();
        frameRotation = rotation;
    }

    public void draw() {
        pipeline.clearDraws();
        if (showEnabled) {
            Rect viewport = new Rect(0, 0, surfaceWidth, surfaceHeight);
            float[] mvp = layoutMode == 1 ? flatMatrix() : sphereMatrix();
            float[] transform = textureTransform();
            pipeline.addDraw(mode == 1 ? videoProgram : bitmapProgram,
                    new int[]{mode == 1 ? videoTexture : bitmapTexture},
                    layoutMode == 1 ? plane : sphere,
                    new MatrixParam(rotationMatrix),
                    new RenderState(viewport, mvp, transform), 0);
        }
        pipeline.draw();
    }

    private float[] sphereMatrix() {
        float[] projection = new float[16];
        float radius = SPHERE_UNIT * scale;
        Matrix.perspectiveM(projection, 0, fov, (float) surfaceWidth / surfaceHeight, 1, 4 * SPHERE_UNIT);
        float[] view = new float[16];
        Matrix.setIdentityM(view, 0);
        Matrix.translateM(view, 0, 0, 0, -focalLength);
        Matrix.rotateM(view, 0, -yAxis, 1, 0, 0);
        Matrix.rotateM(view, 0, xAxis, 0, 1, 0);
        Matrix.scaleM(view, 0, radius, radius, radius);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);
        return mvp;
    }

    /**
     * Fits the frame into the surface, keeping its aspect, then zooms and pans it.
     */
    private float[] flatMatrix() {
        float frameRatio = (float) frameWidth / frameHeight;
        float surfaceRatio = (float) surfaceWidth / surfaceHeight;
        float sx = frameRatio > surfaceRatio ? 1 : frameRatio / surfaceRatio;
        float sy = frameRatio > surfaceRatio ? surfaceRatio / frameRatio : 1;
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        Matrix.translateM(mvp, 0, 2 * translateX / surfaceWidth, -2 * translateY / surfaceHeight, 0);
        Matrix.scaleM(mvp, 0, sx * zoom, sy * zoom, 1);
        return mvp;
    }

    /**
     * Turns the texture about its centre by the frame rotation and mirrors it when flipped.
     */
    private float[] textureTransform() {
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.translateM(transform, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(transform, 0, frameRotation, 0, 0, 1);
        if (flip != frameFlip) {
            Matrix.scaleM(transform, 0, -1, 1, 1);
        }
        Matrix.translateM(transform, 0, -0.5f, -0.5f, 0);
        return transform;
    }
}
