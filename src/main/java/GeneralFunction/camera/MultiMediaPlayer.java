/*
 * Displays video, photo and frame-track sources in a TextureView through an EGL renderer, with a
 * rotatable camera, touch transforms and optional object tracking. TextureView, Choreographer,
 * loader and tracker callbacks never render directly: they wrap their work in Message objects that
 * postMessage hands to glHandler as RenderTask runs. RenderTask is the only place that prepares or
 * switches sources, draws, resizes and tears down. PlayerState is shared between the callers and
 * those tasks: frameStatus collects dirty bits and a frame is drawn only while it is nonzero or
 * the camera has a pending update. Setting a source before the surface exists is allowed, because
 * a successful surface prepare resends the target source.
 */
package GeneralFunction.camera;

import GeneralFunction.player.source.MediaSourceManager;
import GeneralFunction.player.source.BitmapLoader;
import GeneralFunction.player.source.SourceLoader;
import GeneralFunction.player.source.JpegBitmap;
import GeneralFunction.player.source.PlayerEvents;
import GeneralFunction.player.source.SourceEvents;
import GeneralFunction.player.source.type.PlaySource;
import GeneralFunction.player.source.type.PhotoSource;
import GeneralFunction.player.source.type.TrackSource;
import GeneralFunction.player.source.type.VideoSource;
import GeneralFunction.player.view.ViewSwitcher;
import GeneralFunction.player.GlHandler;
import GeneralFunction.Logger;
import GeneralFunction.interaction.MatrixTouchController;
import GeneralFunction.interaction.ObjectTracker;
import GeneralFunction.track.TrackFrame;
import com.cytaren.gllib.EglSurface;
import com.cytaren.gllib.render.texture.FrameSource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.view.Choreographer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

/**
 * Built around one ViewGroup: the constructor adds its own TextureView to that group, and all
 * later work depends on that view's surface callbacks.
 */
public class MultiMediaPlayer {

    private static final String TAG = "b";
    private static void log(String message, int level) {
        Logger.log(TAG, message, level);
    }
    private MediaSourceManager mediaSourceManager;
    private RotationCamera cameraController;
    private ViewSwitcher viewSwitcher;
    /**
     * Touch handler for the TextureView; onDrawFrame reads its scale and clamped translation, and
     * resetTransform is forwarded to it.
     */
    private MatrixTouchController cameraRenderer;
    private Context context;
    private EglSurface eglSurface;
    private FrameRenderer frameRenderer;
    /**
     * Read and written both by the public setters (through markDirty) and by RenderTask runs.
     */
    private PlayerState state = new PlayerState();
    private FrameStats stats = new FrameStats();
    private TextureView textureView = null;
    private ObjectTracker objectTracker = null;
    private ObjectTrackCallback trackCallback = null;
    private PlayerCallback playerCallback;

    /**
     * Invoked from the touch controller's onTouchStart event, not from the draw path.
     */
    public interface PlayerCallback {
        void onFrameReady();
    }

    /**
     * Set to null by MSG_RELEASE, after which postMessageDelayed drops messages and returns -1.
     */
    private GlHandler glHandler = null;

    // frame statistics
    private class FrameStats {
        private int frameCount = 0;
        private int maxDuration = 0;
        private double totalDuration = 0;
        /**
         * Counts Choreographer callbacks, including those whose MSG_DO_FRAME is later skipped.
         */
        private int frameCounter = 0; // Frame counter for Choreographer
    }

    /**
     * Per-surface render state; surfaceWidth/Height and bitmapWidth/Height start at 1, so the
     * aspect ratio computed in onDrawFrame has a nonzero divisor before any size is known.
     */
    private class PlayerState {
        private boolean eglAvailable = false;
        /**
         * Hash of the most recent available SurfaceTexture; a prepare message whose surface hash
         * differs from it is ignored.
         */
        private int surfaceHashCode = HASHCODE_INVALID;
        /**
         * Bitmask of DIRTY_* flags ORed in by markDirty and MSG_TIME_STAMP; onDrawFrame sets it
         * back to DIRTY_NONE after every draw.
         */
        private int frameStatus = DIRTY_NONE;
        /**
         * True from a source switch until a bitmap is set or a video frame arrives; MSG_DO_FRAME
         * draws nothing while it holds.
         */
        private boolean changingSource = false;
        private int surfaceWidth = 1;
        private int surfaceHeight = 1;
        /**
         * Dimensions used for drawing, taken from the decoded bitmap, the format-4 source size or
         * MSG_FRAME_SIZE_CHANGED.
         */
        private int bitmapWidth = 1;
        private int bitmapHeight = 1;
        private Surface surface = null;
        /**
         * Set when the camera enters tracking so that exactly the next drawn frame is captured for
         * the tracker.
         */
        private boolean trackFramePending = false;  //为true则调用track
    }

    /**
     * Runs one posted Message; each case checks the EGL and source state it needs and logs and
     * skips when that state is missing.
     */
    private class RenderTask implements Runnable {
        private Message message = null;

        RenderTask(Message message) {
            this.message = message;
        }

        @Override
        public void run() {
            // The three per-frame message kinds are left out of this log so it only records
            // surface, source and lifecycle traffic.
            if (message.what != MSG_DO_FRAME && message.what != MSG_SET_FORMAT && message.what != MSG_FRAME_TIME) {
                log("RenderThread handleMessage: 0x" + Integer.toHexString(message.what), 3);
            }
            switch (message.what) {
                case MSG_SURFACE_PREPARE:
                    // A surface made available later replaces surfaceHashCode, so a prepare queued
                    // for an older surface is dropped here.
                    if (message.obj.hashCode() != state.surfaceHashCode) {
                        log("skip this prepare: Surface HashCode not equal", 2);
                    } else if (state.eglAvailable) {
                        log("skip this prepare: EGL is Available", 2);
                    } else {
                        onSurfacePrepare((SurfaceTexture) message.obj, message.arg1, message.arg2);
                        state.eglAvailable = true;
                        // Source switches are skipped while EGL is unavailable, so a source set
                        // earlier is prepared again now that the surface exists.
                        if (mediaSourceManager.getTargetSource() != null) {
                            sendFormatChange();
                        }
                    }
                    break;
                case MSG_SURFACE_DESTROY:
                    // Only clears the flags; eglSurface and frameRenderer stay so the next prepare
                    // can reuse them through updateSurface.
                    if (!state.eglAvailable) {
                        log("skip this destory: EGL is not Available", 2);
                    } else {
                        resetState();
                    }
                    break;
                case MSG_SURFACE_CHANGED:
                    // Resizes are ignored until onSurfacePrepare has started the renderer, because
                    // onSurfaceChanged needs eglSurface.
                    if (!frameRenderer.isStarted()) {
                        break;
                    }
                    pause();
                    onSurfaceChanged((SurfaceTexture) message.obj, message.arg1, message.arg2);
                    cameraRenderer.resetTransform();
                    break;
                case MSG_DO_FRAME:
                    // The frame loop keeps itself alive by posting the next callback before
                    // deciding whether this frame draws, so a skipped frame does not stop the
                    // loop.
                    if (frameRenderer.isStarted()) {
                        Choreographer.getInstance().postFrameCallback(frameCallback);
                    }
                    if (eglSurface == null || !eglSurface.hasContext()) {
                        log("onDoFrame skip: eglRenderTarget not initial", 4);
                    } else if (mediaSourceManager.getFormat() == 0) {
                        log("onDoFrame skip: current format none", 4);
                        state.frameStatus = DIRTY_NONE;
                    } else if (!state.eglAvailable) {
                        log("onDoFrame skip: EGL unavailable", 4);
                    } else if (state.changingSource) {
                        log("onDoFrame skip: Changing Source", 4);
                    } else {
                        // A frame is drawn when any dirty bit is set or the camera reports a
                        // pending update; for example, a flip sets 0x20 and forces one draw even
                        // with a still camera.
                        boolean cameraMoving = cameraController.consumePendingUpdate();
                        log("onDoFrame lDoFrameStatus:" + state.frameStatus + ", CheckCameraUpdate: " + cameraMoving, 4);
                        if (state.frameStatus == DIRTY_NONE && !cameraMoving) {
                            log("onDoFrame skip: no update", 4);
                        } else {
                            RotationCamera.CameraPose pose = cameraController.advance();
                            onDrawFrame(pose, cameraController.getRotationMatrix());
                        }
                    }
                    break;
                case MSG_BITMAP_UPDATE:
                    log("MSG_ON_RECEIVE_BITMAP", 3);
                    final JpegBitmap jpegBitmap = (JpegBitmap) message.obj;
                    // Bitmaps are applied only while the current source has format 3.
                    if (mediaSourceManager.getFormat() != 3) {
                        log("updateBitmap fail: current format not jpeg", 1);
                    } else if (jpegBitmap == null || message.arg1 != mediaSourceManager.getSourceId()) {
                        log("updateBitmap fail: bitmapInformation not equals CurrentSource", 1);
                    } else if (jpegBitmap.bitmap == null) {
                        log("updateBitmap fail: bitmap decode fail", 1);
                        PhotoSource photoPlaySource = (PhotoSource) mediaSourceManager.getCurrentSource();
                        if (null != photoPlaySource.loadCallback) {
                            photoPlaySource.loadCallback.onLoadFinished(photoPlaySource.sourceId, false);
                        }
                    } else {
                        state.bitmapWidth = jpegBitmap.bitmap.getWidth();
                        state.bitmapHeight = jpegBitmap.bitmap.getHeight();
                        updateBitmap(jpegBitmap.bitmap);
                        PhotoSource photoPlaySource = (PhotoSource) mediaSourceManager.getCurrentSource();
                        if (null != photoPlaySource.loadCallback) {
                            photoPlaySource.loadCallback.onLoadFinished(photoPlaySource.sourceId, true);
                        }
                    }
                    // The JpegBitmap is recycled on every path where it is non-null, after the
                    // handler is done with it.
                    if (jpegBitmap != null) {
                        jpegBitmap.recycle();
                    }
                    break;
                case MSG_TIME_STAMP:
                    // Only flags the frame dirty; the draw happens on the next MSG_DO_FRAME.
                    state.frameStatus = state.frameStatus | DIRTY_TIMESTAMP;
                    break;
                case MSG_FRAME_SIZE_CHANGED:
                    state.bitmapWidth = message.arg1;
                    state.bitmapHeight = message.arg2;
                    break;
                case MSG_RELEASE:
                    // Tears down the renderer and EGL on this thread before the handler itself is
                    // released.
                    destroyResources();
                    if (glHandler != null) {
                        // The field is cleared before release so any message posted during or
                        // after release is refused by postMessageDelayed instead of reaching a
                        // released handler.
                        GlHandler temp = glHandler;
                        glHandler = null;
                        temp.release();
                    }
                    break;
                case MSG_SOURCE_SWITCH:
                    PlaySource targetSource = (PlaySource) message.obj;
                    PlaySource targetPlaySource = mediaSourceManager.getTargetSource();
                    if (!state.eglAvailable) {
                        log("EGL is not available", 1);
                    } else if (message.obj == null || !message.obj.equals(targetPlaySource)) {
                        log("Source prepare skip: Source not equals TargetSource", 1);
                    } else if (mediaSourceManager.getCurrentSource() != null && mediaSourceManager.getCurrentSource().isSame(targetPlaySource)) {
                        log("Source prepare skip: CurrentSource equals TargetSource", 1);
                    } else {
                        // Set before preparing so frames are suppressed until the new source
                        // delivers a bitmap or video frame.
                        state.changingSource = true;
                        if (targetSource.format == 1) {
                            renderSource(targetSource);
                            frameRenderer.setMode(1);
                        } else if (targetSource.format == 3) {
                            renderSource(targetSource);
                            frameRenderer.setMode(0);
                        } else if (targetSource.format == 4) {
                            // Format 4 takes its size from the source itself, and its input
                            // Surface is kept in state after preparation.
                            state.bitmapWidth = targetSource.width;
                            state.bitmapHeight = targetSource.height;
                            renderSource(targetSource);
                            frameRenderer.setMode(1);
                            frameRenderer.setSourceSize(targetSource.width, targetSource.height);
                            state.surface = frameRenderer.getSurface();
                        } else {
                            // Thrown on the handler's thread, so it surfaces there and not at the
                            // setter that queued the source.
                            throw new RuntimeException("Unknow Play Format! " + targetSource.format);
                        }
                    }

                    break;
                case MSG_SET_FORMAT:
                    // Format 2 sources come here; unlike MSG_SOURCE_SWITCH there is no target or
                    // sameness check and changingSource is not set.
                    if (!state.eglAvailable) {
                        log("EGL is not available", 1);
                    } else {
                        renderSource((PlaySource) message.obj);
                        frameRenderer.setMode(1);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Message codes for RenderTask; values need only be distinct.
     */
    private static final int MSG_SURFACE_PREPARE = 1;
    private static final int MSG_DO_FRAME = 2;
    private static final int MSG_SURFACE_DESTROY = 3;
    private static final int MSG_BITMAP_UPDATE = 4;
    private static final int MSG_FRAME_SIZE_CHANGED = 5;
    private static final int MSG_TIME_STAMP = 7;
    private static final int MSG_RELEASE = 10;
    private static final int MSG_SET_FORMAT = 8;
    private static final int MSG_SOURCE_SWITCH = 9;
    private static final int MSG_FRAME_TIME = 12;
    private static final int MSG_SURFACE_CHANGED = 6;
    private static final int HASHCODE_INVALID = -1;
    /**
     * Dirty bits are distinct powers of two (DIRTY_TYPEVIEW is 0x400), so any combination stays
     * nonzero and triggers a draw.
     */
    private static final int DIRTY_NONE = 0;
    private static final int DIRTY_TIMESTAMP = 0x4;
    private static final int DIRTY_FRAME = 0x8;
    private static final int DIRTY_FLIP = 0x20;
    private static final int DIRTY_SHOW = 0x40;
    private static final int DIRTY_BITMAP = 0x80;
    private static final int DIRTY_SIZE = 0x100;
    private static final int DIRTY_CONTEXT = 0x200;
    private static final int DIRTY_TYPEVIEW = 1024;

    public void release() {
        releaseSource();
    }

    public void setViewType(int type) {
        setViewTypeWithMode(type, true);
    }

    /**
     * Type 4 switches the renderer to layout mode 1 and does not call the view switcher; every
     * other type uses layout mode 0 and is passed on with switchCamera.
     */
    public void setViewTypeWithMode(int type, boolean switchCamera) {
        applyViewType(type, switchCamera);
    }

    public void setVideoSource(String path, boolean loop, boolean audio, SourceLoader.SourceLoadCallback loadCallback) {
        // Throws on the caller's thread when the path is null or missing, before any message is
        // queued.
        if (path == null || !new File(path).exists()) {
            throw new IllegalStateException("setPlayerVideoSource fail : file not found! " + path);
        }
        setPlayerFormat(new VideoSource(path, loop, audio, loadCallback, playerEventListener));
    }

    public void setPhotoSourceById(int drawableId) {
        setPhotoSourceById(drawableId, null);
    }

    /**
     * No existence check is done for a resource id; failures come back through loadCallback when
     * the bitmap arrives null.
     */
    public void setPhotoSourceById(int drawableId, PhotoSource.VideoLoadCallback loadCallback) {
        setPlayerFormat(new PhotoSource(drawableId, bitmapLoadListener, loadCallback));
    }

    public void setPhotoSource(String path) {
        setPhotoSource(path, null);
    }


    public void setPhotoSource(String path, PhotoSource.VideoLoadCallback loadCallback) {

        if (path == null || !new File(path).exists()) {
            throw new IllegalStateException("setPlayerPhotoSource fail : file not found! " + path);
        }
        setPlayerFormat(new PhotoSource(path, bitmapLoadListener, loadCallback));
    }


    /**
     * The source is built with sourceListener, so size and index changes from it reach this
     * player.
     */
    public void setTrackSource(TrackFrame trackframe, int width, int height, int frameRate, int rotation, PlaySource.SourceRegion region, TrackSource.TrackSourceCallback callback) {
        setPlayerFormat(new TrackSource(trackframe, width, height, frameRate, rotation, region, sourceListener, callback));
    }

    /**
     * Stops camera motion and the tracker only; the media source keeps running.
     */
    public void pause() {
        cameraController.stop();
        objectTracker.stopTracking();
    }

    public void setFlip(int flip) {
        setFrameFlag(flip);
    }

    public void setShow(boolean show) {
        applyShow(show);
    }

    /**
     * Passes the value straight to the touch controller's mode; no dirty bit is set.
     */
    public void setZoom(int value) {
        setCameraFlag(value);
    }

    //return the current bitmap
    public Bitmap getBitmap() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }


    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void resetTransform() {
        cameraRenderer.resetTransform();
    }

    public void resetView() {
        viewSwitcher.reset();
    }

    /**
     * Returns the pose from advance(), the same call the draw path uses to get its pose.
     */
    public Object getCameraParameter() {
        return cameraController.advance();
    }

    /**
     * Only a RotationCamera.CameraPose is accepted; its fov, focal length and two axes are applied
     * through snapTo, and any other object is logged and ignored.
     */
    public void setCameraParameter(Object parameter) {
        if (parameter instanceof RotationCamera.CameraPose) {
            RotationCamera.CameraPose pose = (RotationCamera.CameraPose) parameter;
            cameraController.snapTo(pose.fov, pose.focalLength, pose.xAxis, pose.yAxis);
        } else {
            log("setCameraParamenter fail : CameraParamenter not instanceof CAMERA_PARAMETER", 1);
        }
    }

    /**
     * All components are created here; rendering starts only once the TextureView reports its
     * surface available.
     */
    public MultiMediaPlayer(ViewGroup root) {
        initView(root);
    }


    public interface ObjectTrackCallback {
        void onDestroy();

        void onRoiUpdate(Rect rect);

        void onTrackStop();

        void onTrackStart(Rect rect);
    }

    /**
     * Runs on the thread that posted it and only forwards a MSG_DO_FRAME, so drawing itself
     * happens in RenderTask.
     */
    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            stats.frameCounter++;
            log("doFrame Callback: " + stats.frameCounter, 4);
            Message msg = Message.obtain();
            msg.what = MSG_DO_FRAME;
            postMessage(msg);
        }
    };

    private ObjectTracker.TrackCallback objectTrackerListener = new ObjectTracker.TrackCallback() {
        @Override
        public void onObjectLost() {
            cameraController.stop();
            objectTracker.stopTracking();
            if (trackCallback != null) {
                trackCallback.onDestroy();
            }
        }

        @Override
        public void onTrackingStarted(Rect rect) {
            log("onObjTrackStart", 2);
            cameraController.setTracking(false);
            if (trackCallback != null) {
                // Tracker rects are in half-size capture coordinates; doubling maps them back,
                // e.g. (100,50,150,90) becomes (200,100,300,180).
                Rect r = new Rect(rect.left * 2, rect.top * 2, rect.right * 2, rect.bottom * 2);
                trackCallback.onTrackStart(r);
            }
        }

        @Override
        public void onTrackingUpdated(Rect rect) {
            log("onObjRoiUpdate:" + cameraController.isActive() + " " + rect, 5);
            // rotate the camera toward the updated tracking rect
            if (cameraController.isActive()) {
                // Updates only rotate the camera while it is active; once it stops, later tracker
                // results are ignored.
                cameraController.applyRotation(false, rect);
                sendTrackRect(rect);
            }
        }

        @Override
        public void onTrackingStopped() {
            if (trackCallback != null) {
                trackCallback.onTrackStop();
            }
        }

        @Override
        public void onQuit() {
            log("ObjectTrackFunc destroy", 2);
        }
    };


    /**
     * Scales a half-size rect by 2 before handing it to the client, as onTrackingStarted does.
     */
    private void sendTrackRect(Rect rect) {
        if (trackCallback != null) {
            Rect r = new Rect(rect.left * 2, rect.top * 2, rect.right * 2, rect.bottom * 2);
            trackCallback.onRoiUpdate(r);
        }
    }


    /**
     * Video sources report size changes here; they become MSG_FRAME_SIZE_CHANGED so
     * bitmapWidth/Height change only on the render thread.
     */
    private PlayerEvents.PlayerEventListener playerEventListener = new PlayerEvents.PlayerEventListener() {

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            Message message = Message.obtain();
            message.arg1 = videoWidth;
            message.arg2 = videoHeight;
            message.what = MSG_FRAME_SIZE_CHANGED;
            postMessage(message);
        }
    };


    /**
     * A null result is only logged, so the photo source's load callback is not invoked for it.
     */
    private BitmapLoader.BitmapLoadListener bitmapLoadListener = new BitmapLoader.BitmapLoadListener() {

        @Override
        public void onBitmapLoaded(JpegBitmap jpegBitmap, int id) {
            if (jpegBitmap != null) {
                Message message = Message.obtain();
                message.what = MSG_BITMAP_UPDATE;
                message.arg1 = id;
                message.obj = jpegBitmap;
                postMessage(message);
            } else {
                log("mjpgSendBitmap fail: bitmap null or recycled", 1);
            }
        }


    };


    private SourceEvents.SourceListener sourceListener = new SourceEvents.SourceListener() {

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            Message message = Message.obtain();
            message.arg1 = videoWidth;
            message.arg2 = videoHeight;
            message.what = MSG_FRAME_SIZE_CHANGED;
            postMessage(message);
        }

        @Override
        public void onIndexChanged(int index) {
            // Forwards the index only while the current source has format 2, which is then cast to
            // TrackSource.
            if (mediaSourceManager.getCurrentSource().format == 2) {
                TrackSource source = (TrackSource) mediaSourceManager.getCurrentSource();

                if (source.listener != null) {
                    source.listener.onTrackIndex(index);
                }
            }
        }
    };


    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            log("onSurfaceTextureSizeChanged:" + width + "x" + height, 3);
            Message msg = Message.obtain();
            msg.obj = surface;
            msg.arg1 = width;
            msg.arg2 = height;
            msg.what = MSG_SURFACE_CHANGED;
            postMessage(msg);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Recorded here before posting so MSG_SURFACE_PREPARE can tell whether its surface is
            // still the latest.
            state.surfaceHashCode = surface.hashCode();
            log("------onSurfaceTextureAvailable:" + width + "x" + height + ", hashCode:" + state.surfaceHashCode, 3);
            Message msg = Message.obtain();
            msg.what = MSG_SURFACE_PREPARE;
            msg.obj = surface;
            msg.arg1 = width;
            msg.arg2 = height;
            postMessage(msg);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            log("++++++onSurfaceTextureDestroyed+++++ " + surface.hashCode(), 1);
            // Uses new Message rather than Message.obtain, which makes no difference to how
            // RenderTask handles it.
            Message destroyMsg = new Message();
            destroyMsg.what = MSG_SURFACE_DESTROY;
            postMessage(destroyMsg);
            // Returning false tells the TextureView not to release the SurfaceTexture itself.
            return false;
        }
    };

    private View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewDetachedFromWindow(View v) {
            log("------onDetachedFromWindow-----", 1);
            Message msg = new Message();
            msg.what = MSG_RELEASE;
            postMessage(msg);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            log("------onAttachedToWindow-----", 1);
        }
    };


    /**
     * Records the source as the manager's target first, since the queued switch is later compared
     * against getTargetSource.
     */
    private void setPlayerFormat(PlaySource source) {
        log("setPlayerFormat" + source.format, 4);
        mediaSourceManager.setSource(source);
        sendFormatChange();
    }

    private void sendFormatChange() {
        sendFormatMessage(mediaSourceManager.getTargetSource());
    }

    private void sendFormatMessage(PlaySource source) {
        Message msg = Message.obtain();
        // Format 2 goes through MSG_SET_FORMAT; every other format takes the checked
        // MSG_SOURCE_SWITCH path.
        if (source.format == 2) {
            msg.what = MSG_SET_FORMAT;
        } else {
            msg.what = MSG_SOURCE_SWITCH;
        }
        msg.arg1 = source.format;
        msg.obj = source;
        postMessage(msg);
    }

    private void setCameraFlag(int value) {
        cameraRenderer.setMode(value);
    }

    private void applyViewType(int type, boolean switchCamera) {
        log("setViewType" + type, 2);
        if(type == 4)
        frameRenderer.setLayoutMode(1);
        else {
            frameRenderer.setLayoutMode(0);
            viewSwitcher.switchTo(type, switchCamera);
        }
        markDirty(DIRTY_TYPEVIEW);
    }

    /**
     * Only 1 turns flipping on; any other value turns it off.
     */
    private void setFrameFlag(int value) {
        frameRenderer.setFlip(value == 1);
        markDirty(DIRTY_FLIP);
    }

    private void applyShow(boolean show) {
        log("isShow:" + show, 3);
        frameRenderer.setShowEnabled(show);
        markDirty(DIRTY_SHOW);
    }

    private void releaseSource() {
        log("releaseSource", 2);
        mediaSourceManager.stopCurrent();
        mediaSourceManager.release();
    }

    /**
     * The TextureView is attached and its listeners installed before the renderer and handler
     * exist; its surface callbacks post through postMessage, which refuses messages while
     * glHandler is null.
     */
    private void initView(ViewGroup root) {
        log("------MultiMediaPlayer init-----", 1);
        context = root.getContext();

        textureView = new TextureView(context);
        root.addView(textureView);
        textureView.addOnAttachStateChangeListener(attachStateListener);
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        frameRenderer = new FrameRenderer();

        mediaSourceManager = new MediaSourceManager();
        mediaSourceManager.init(context);

        cameraController = new RotationCamera();

        glHandler = new GlHandler();

        viewSwitcher = new ViewSwitcher(cameraController);

        cameraRenderer = new MatrixTouchController(context, cameraController, textureView);
        cameraRenderer.setListener(new MatrixTouchController.InteractionListener() {
            @Override
            public void onLongPress(int x, int y) {
                // A long press acts only when the camera mode is nonzero, the current source has
                // format 1, and the manager reports it ready (playing).
                if (cameraController.getMode() != 0 && mediaSourceManager.getFormat() == 1) {
                    if (mediaSourceManager.isReady()) {
                        // Coordinates are halved to match the half-size captures used for
                        // tracking; for a 1920x1080 surface, min(960,540)*0.2/2 gives a half-side
                        // of 54.
                        int surfaceWidth = state.surfaceWidth / 2;
                        int surfaceHeight = state.surfaceHeight / 2;
                        int longPressSizeRatio = (int) (Math.min(surfaceWidth, surfaceHeight) * 0.2f / 2);
                        int touchX = x / 2;
                        int touchY = y / 2;

                        // Set up on the GL thread, so no frame is drawn halfway through it.
                        glHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cameraController.stop();
                                objectTracker.stopTracking();

                                // With a 960x540 half-size surface the viewport rect is
                                // (426,216,534,324); a touch at (800,400) becomes (400,200) and
                                // the target rect (346,146,454,254).
                                cameraController.setViewport(surfaceWidth, surfaceHeight,new Rect(surfaceWidth / 2 - longPressSizeRatio, surfaceHeight / 2 - longPressSizeRatio, surfaceWidth / 2 + longPressSizeRatio, surfaceHeight / 2 + longPressSizeRatio));
                                cameraController.applyRotation(true, new Rect(touchX - longPressSizeRatio, touchY - longPressSizeRatio, touchX + longPressSizeRatio, touchY + longPressSizeRatio));
                                sendTrackRect(cameraController.getViewRect());
                            }
                        }, 0);
                    }
                }
            }

            @Override
            public void onTouchStart() {
                if (null != playerCallback) {
                    playerCallback.onFrameReady();
                }
            }
        });

        // Created last; objectTrackerListener and the long-press task dereference this field, so
        // they must not run before this point.
        objectTracker = new ObjectTracker(objectTrackerListener, context);

    }

    /**
     * Only ORs bits in; clearing happens in onDrawFrame, resetState, destroyResources and the
     * format-0 skip.
     */
    private void markDirty(int status) {
        state.frameStatus = state.frameStatus | status;
    }


    private int postMessage(Message message) {
        return postMessageDelayed(message, 0);
    }

    /**
     * Returns 0 when queued and -1 when the handler is gone, in which case the message is dropped.
     */
    private int postMessageDelayed(Message message, long delayed) {
        if (glHandler != null) {
            glHandler.post(new RenderTask(message), delayed);
            return 0;
        }
        log("glHandler is null! " + message.what, 0);
        return -1;
    }

    private void updateBitmap(Bitmap bitmap) {
        log("updateBitmap", 3);
        // A null or recycled bitmap leaves changingSource set, so frames stay suppressed, but the
        // dirty bit is still set.
        if (bitmap == null || bitmap.isRecycled()) {
            log("updateBitmap with recycle bitmap!", 1);
        } else {
            frameRenderer.setBitmap(bitmap);
            state.changingSource = false;
        }
        markDirty(DIRTY_BITMAP);
    }

    protected void onTimestamp(long timestamp) {
    }

    private void setupFrameListener() {
        // On each decoded video frame: clears changingSource, calls the onTimestamp hook, latches
        // the image with updateTexImage and marks the frame dirty for the next draw.
        frameRenderer.setFrameListener(new FrameSource.FrameListener() {
            boolean firstFrameLogged = false;

            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                if (!firstFrameLogged) {
                    log("+++++++onFrameAvailable", 3);
                    firstFrameLogged = true;
                }

                state.changingSource = false;

                onTimestamp(st.getTimestamp());
                st.updateTexImage();
                markDirty(DIRTY_FRAME);
            }
        });
    }


    /**
     * Stores the new size, draws once at it and swaps immediately, so the view is repainted
     * without waiting for the frame loop.
     */
    private void onSurfaceChanged(SurfaceTexture surfaceTexture, int width, int height) {

        log("surfaceUpdate w: " + width + " h: " + height + " surfaceTexture: " + surfaceTexture.hashCode(), 3);

        state.surfaceWidth = width;
        state.surfaceHeight = height;
        frameRenderer.setSize(state.surfaceWidth, state.surfaceHeight);
        if (frameRenderer.isInitialized()) {
            frameRenderer.draw();
        }
        eglSurface.swapBuffers();

        markDirty(DIRTY_SIZE);
    }

    /**
     * Safe to run again after a surface destroy: the existing EglSurface is pointed at the new
     * surface instead of being recreated.
     */
    private void onSurfacePrepare(SurfaceTexture surface, int width, int height) {

        log("surfacePrepare w: " + width + " h: " + height + " surfaceTexture: " + surface.hashCode()
                + " " + eglSurface, 3);

        state.surfaceWidth = width;
        state.surfaceHeight = height;

        // First surface creates the EGL target; later surfaces reuse it and set DIRTY_CONTEXT so
        // the next frame redraws.
        if (eglSurface == null) {
            eglSurface = new EglSurface(surface);
        } else {
            frameRenderer.setSize(state.surfaceWidth, state.surfaceHeight);
            eglSurface.updateSurface(surface);
            markDirty(DIRTY_CONTEXT);
        }

        // Renderer setup and the first Choreographer callback happen only once, which starts the
        // self-reposting frame loop.
        if (!frameRenderer.isStarted()) {
            frameRenderer.init(width, height, context);
            setupFrameListener();
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    }


    /**
     * Hands the renderer's Surface and texture id to the manager, which feeds the source into
     * them.
     */
    private void renderSource(PlaySource source) {
        mediaSourceManager.prepareSource(source, frameRenderer.getSurface(), frameRenderer.getTextureId());
    }


    /**
     * Draws the current source with the given pose, swaps buffers, then feeds the tracker if the
     * camera is active, and records timing.
     */
    protected void onDrawFrame(RotationCamera.CameraPose pose, float[] rotationMat) {

        long lFrameStartTime = System.currentTimeMillis();
        PlaySource currentSource = mediaSourceManager.getCurrentSource();
        int showWidth = state.bitmapWidth;
        int showHeight = state.bitmapHeight;
        int rotateBitmap = currentSource.rotation;

        if (currentSource.format == 1) {
            // a video rotated by 90/270 is shown with swapped dimensions
            if (rotateBitmap == 90 || rotateBitmap == 270) {
                showWidth = currentSource.height;
                showHeight = currentSource.width;
                rotateBitmap = 0;
            } else if (rotateBitmap == 180) {
                rotateBitmap = 0;
            }
        }

        // For a 1920x1080 format-1 source rotated 90, showWidth 1080 and showHeight 1920 give a
        // ratio of 0.5625, used to clamp the touch translation.
        float  sourceRatio = ( float) showWidth / showHeight;

        frameRenderer.setupFrame(showWidth, showHeight, rotateBitmap, currentSource.flip,cameraRenderer.getScale(),
         cameraRenderer.clampTranslateX(sourceRatio),cameraRenderer.clampTranslateY(sourceRatio));

        // Fixed scale applied on every frame, independent of the touch scale passed to setupFrame.
        frameRenderer.setScale(0.71428573F);

        // The unmodified source rotation is passed here, even when the format-1 rotation was
        // folded into swapped dimensions above.
        frameRenderer.setCameraPose(pose.fov, pose.focalLength, pose.xAxis, pose.yAxis, rotationMat,
                currentSource.rotation);

        frameRenderer.draw();

        eglSurface.swapBuffers();

        // The first active frame sets the camera's tracking flag and queues one capture; later
        // captures happen only after onTrackingStarted clears that flag again.
        if (this.cameraController.isActive()) {
            if (!this.cameraController.isTracking()) {
                this.cameraController.setTracking(true);
                state.trackFramePending = true;
            }
            if (state.trackFramePending) {
                state.trackFramePending = false;
                long lGetImageStartTime = System.currentTimeMillis();
                // An existing track is updated with the new capture; otherwise the thread waits
                // 300 ms before capturing and starting a track on the camera's view rect.
                if (this.objectTracker.isTracking()) {
                    // Captures at half the view size, which is why tracker rects are doubled
                    // before reaching the client.
                    Bitmap b = textureView.getBitmap(textureView.getWidth() / 2, textureView.getHeight() / 2);
                    this.objectTracker.updateTracking(b);
                } else {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bitmap b = textureView.getBitmap(textureView.getWidth() / 2, textureView.getHeight() / 2);
                    this.objectTracker.startTracking(b, cameraController.getViewRect());
                }
                log("Track get frame cost time:" + (System.currentTimeMillis() - lGetImageStartTime), 5);
            }
        }

        // Wall-clock cost of this draw; e.g. draws of 10 ms and 20 ms give avg 15 and max 20.
        int lTimeElapsed = (int) (System.currentTimeMillis() - lFrameStartTime);

        stats.frameCount++;
        if (lTimeElapsed > stats.maxDuration) {
            stats.maxDuration = lTimeElapsed;
        }

        stats.totalDuration = stats.totalDuration + lTimeElapsed;

        log("onDoFrame done, duration: " + lTimeElapsed +
                " , avg: " + (float) (stats.totalDuration) / stats.frameCount + " , max: " + stats.maxDuration, 4);

        // Cleared last, so any dirty bits set while drawing are discarded.
        state.frameStatus = DIRTY_NONE;
    }

    /**
     * Marks EGL unavailable so frames and source switches are skipped until the next prepare.
     */
    private void resetState() {
        state.frameStatus = DIRTY_NONE;
        state.eglAvailable = false;
    }

    /**
     * Stops the frame loop first so no further MSG_DO_FRAME is queued, then stops media and frees
     * renderer and EGL; the nulled fields mean a new surface prepare would need a fresh player.
     */
    private void destroyResources() {
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        mediaSourceManager.stopCurrent();
        mediaSourceManager.release();
        cameraRenderer.onTouchStart();

        if (frameRenderer != null) {
            frameRenderer.destroy();
            frameRenderer = null;
        }

        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }

        state.frameStatus = DIRTY_NONE;
        state.eglAvailable = false;
        state.surface = null;
        this.objectTracker.quit();
    }
}
