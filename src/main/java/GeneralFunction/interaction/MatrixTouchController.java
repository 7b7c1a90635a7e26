/*
 * Builds a GestureHandler on the touch target and a MotionSensor at construction, and both drive
 * the same RotationCamera. Gestures change its axes and focal length only in touch or mixed mode.
 * Sensor matrices replace its rotation only in sensor or mixed mode. The mode field is read on
 * every event, so setMode takes effect at the next gesture or sensor update without re-registering
 * anything. A global layout listener caches the target's size, which clampTranslateX/Y use as pan
 * bounds. Single taps and long presses are passed on to an optional InteractionListener.
 */
package GeneralFunction.interaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import GeneralFunction.camera.RotationCamera;
import GeneralFunction.Logger;

/**
 * Routes touch gestures and motion-sensor rotation matrices to the RotationCamera according to the
 * interaction mode, and keeps a 2D zoom (scale, held in 1..2) and pan state that callers read
 * through getScale and clampTranslateX/Y.
 */
public class MatrixTouchController{
    private static final String TAG = "a";
    private GestureHandler gestureHandler;
    private MotionSensor motionSensor;
    private RotationCamera renderer;
    private float surfaceRatio;
    private float surfaceWidth, surfaceHeight;
    private InteractionListener listener;

    /**
     * 1 is touch, 2 sensor and 3 mixed; 3 is also the GestureHandler pointer mode that drops
     * vertical drag and fling.
     */
    private int mode = MODE_TOUCH;
    private static final int MODE_TOUCH = 1;
    private static final int MODE_SENSOR = 2;
    private static final int MODE_MIXED = 3;

    /**
     * scale is kept in [1, 2] by onPinch and double tap; translate is pan in pixels divided by
     * scale, and focus is the pinch pivot measured from the target's centre.
     */
    private float scale = 1;
    private float translateX, translateY;
    private float focusX, focusY;

    public MatrixTouchController(Context context, RotationCamera renderer, View touchTarget) {
        this.renderer = renderer;
        attachView(context, getMode(), touchTarget);
        initMotion(context);
    }

    private static void log(String content, int level) {
        Logger.log(TAG, content, level);
    }

    public void setMode(int interactiveMode) {
        int oldMode = getMode();
        if (oldMode == interactiveMode) {
            log("interactiveMode is alreay " + interactiveMode, 1);
            return;
        }
        // The rotation is reset to identity before switching, so an orientation set by the sensor
        // does not carry over into the new mode.
        float[] matrix = new float[16];
        android.opengl.Matrix.setIdentityM(matrix, 0);
        renderer.setRotationMatrix(matrix);

        applyMode(interactiveMode);
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the constructor creates the gesture handler and sensor, so this is one-way. Afterwards
     * the touch listener returns false, and setMode only stores the mode.
     */
    public void onTouchStart() {
        if (gestureHandler != null) {
            gestureHandler.setCallback(null);
            gestureHandler = null;
        }
        if (motionSensor != null) {
            motionSensor.release();
            motionSensor = null;
        }
    }

    private int getMode() {
        return mode;
    }

    private void applyMode(int interactiveMode) {
        this.mode = interactiveMode;
        if (gestureHandler != null) {
            // Keeps the handler's pointer mode in step, so mixed mode (3) also locks drags and
            // flings to the horizontal axis.
            gestureHandler.setPointerMode(interactiveMode);
        }
    }

    private boolean isSensorMode(int interactiveMode) {
        return interactiveMode == MODE_SENSOR
                || interactiveMode == MODE_MIXED;
    }

    private boolean isTouchMode(int interactiveMode) {
        return interactiveMode == MODE_TOUCH
                || interactiveMode == MODE_MIXED;
    }


    private void initMotion(Context context){
        Log.e("+++++","motionInit");
        motionSensor = new MotionSensor();
        motionSensor.init(context, renderer);
        motionSensor.setListener(new MotionSensor.MotionListener() {
            @Override
            public void onRotationMatrix(float[] matrix) {
                if (isSensorMode(getMode())) {
                    // Matrices arrive in every mode but are applied only in sensor or mixed mode,
                    // and the renderer gets its own copy rather than the listener's array.
                    renderer.setRotationMatrix(matrix.clone());
                }
            }
        });
    }

    private void attachView(Context context, final int interactiveMode, final View touchTarget) {
        gestureHandler = new GestureHandler(context);
        gestureHandler.setPointerMode(interactiveMode);


        touchTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                // Once onTouchStart has cleared gestureHandler, every event is reported as
                // unhandled.
                return gestureHandler != null && gestureHandler.onTouchEvent(event);
            }
        });

        touchTarget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, so the cached size follows resizes of the target.
                surfaceRatio = (float) touchTarget.getWidth() / touchTarget.getHeight();
                surfaceWidth = (float)touchTarget.getWidth();
                surfaceHeight = (float)touchTarget.getHeight();
            }
        });

        gestureHandler.setCallback(new GestureHandler.GestureCallback() {
            @Override
            public void onDrag(float dx, float dy) {
                if (isTouchMode(getMode())) {
                    // Each pixel turns the axis by 0.1 in the opposite direction: dx 20 moves
                    // xAxis by -2. Java's % keeps the sign, so -370 wraps to -10, while yAxis is
                    // never wrapped.
                    float xAngleMove =  -(dx * 0.1f);
                    float yAngleMove =  -(dy * 0.1f);
                    log("onDrag " + dx, 4);

                    RotationCamera.CameraPose cp = renderer.advance();
                    renderer.snapAxes( (cp.xAxis + xAngleMove)%360, cp.yAxis + yAngleMove);

                    // Pan grows more slowly when zoomed in: dx 20 at scale 2 adds 10.
                    translateX += dx / scale;
                    translateY += dy / scale;
                }
            }

            @Override
            public void onFling(float vx, float vy) {
                if (isTouchMode(getMode())) {
                    // Only the dominant axis is kept, and equal magnitudes zero vx. For example,
                    // (1500, -400) becomes (1500, 0), which times 0.03 adds 45 to xAxis for the
                    // animated move.
                    if (Math.abs(vx) > Math.abs(vy))
                        vy = 0;
                    else
                        vx = 0;
                    float xAngle = vx * 0.03f;
                    float yAngle = vy * 0.03f;
                    RotationCamera.CameraPose cp = renderer.advance();
                    renderer.animateAxesIfUnlocked( cp.xAxis +xAngle, cp.yAxis +  yAngle);
                }
            }

            @Override
            public void onPinch(float zoom, float pivotX, float pivotY, boolean bIsBegin) {
                log("onPinch , scale: " + zoom + " , bIsBegin: " + bIsBegin, 4);
                if (isTouchMode(getMode())) {
                    RotationCamera.CameraPose cp = renderer.advance();
                    // Focal length shifts by 500 × (1 − zoom): a step of 1.1 subtracts 50, and 0.9
                    // adds 50.
                    renderer.snapTo(cp.fov, cp.focalLength + 500.0f*(1.0f - zoom), cp.xAxis, cp.yAxis);

                    // Moving translate by the focus change divided by scale leaves translate −
                    // focus/scale unchanged, so the offset clampTranslate returns does not jump
                    // when the pivot moves. getWidth()/2 is integer division.
                    if (bIsBegin) {
                        translateX += ((pivotX - touchTarget.getWidth() / 2) - focusX) / scale;
                        translateY += ((pivotY - touchTarget.getHeight() / 2) - focusY) / scale;
                        focusX = pivotX - touchTarget.getWidth() / 2;
                        focusY = pivotY - touchTarget.getHeight() / 2;
                    }

                    // The result is clamped to [1, 2]: 1.8 × 1.2 = 2.16 becomes 2, and 1 × 0.9
                    // becomes 1.
                    float nextScale = scale * zoom;

                    if (nextScale <= 1)
                        scale = 1;
                    else if (nextScale >= 2)
                        scale = 2;
                    else
                        scale = nextScale;
                }
            }

            @Override
            public void onTouchStart() {
                if (isTouchMode(getMode())) {
                    RotationCamera.CameraPose cp = renderer.advance();
                    renderer.snapAxes(cp.xAxis, cp.yAxis);
                }
            }

            @Override
            public void onSingleTap() {
                // Forwarded in every mode, unlike the other gestures.
                if (listener != null) {
                    listener.onTouchStart();
                }
            }

            @Override
            public void onDoubleTap() {
                if (isTouchMode(getMode())) {
                    // Toggles between 1 and 2; any scale above 1 resets everything, including pan
                    // and focus, through resetTransform.
                    if (scale == 1) {
                        scale = 2;
                    } else {
                        resetTransform();
                    }
                }
            }

            @Override
            public void onLongPress(int x, int y) {
                if (isTouchMode(getMode()) && listener != null) {
                    listener.onLongPress(x, y);
                }
            }
        });
    }

    public float getScale() {
        return scale;
    }

    // Keeps the pan offset within the bounds allowed by the current zoom.
    public float clampTranslateX(float textureRatio) {
        // A surface ratio above textureRatio × scale zeroes the pan. Otherwise translateX −
        // focusX/scale is held within ±(scale−1) × width/4: at scale 2 and width 1080 the bound is
        // 270, so translateX 400 with focusX 0 becomes 270.
        if(surfaceRatio > textureRatio * scale){
               translateX = 0;
               focusX = 0;
        }
        else if((scale - 1) * surfaceWidth / 4 < translateX - focusX / scale) {
            translateX = (scale - 1) * surfaceWidth / 4 + focusX / scale;
        }
        else if(-(scale - 1) * surfaceWidth / 4 > translateX - focusX / scale){
              translateX = -(scale - 1) * surfaceWidth / 4 + focusX / scale;
        }

        // The offset handed back is translate − focus/scale, not the stored translateX.
        float temp = translateX - focusX / scale;

        log("getTranslateY: " + temp + " , fTextureRatio: " + textureRatio + " , fSurfaceRatio: " + surfaceRatio, 4);
        return temp;
    }

    public float clampTranslateY(float textureRatio) {
        // Y uses the opposite test, with textureRatio divided by scale, and bounds of ±(scale−1) ×
        // height/4: scale 1.5 and height 1920 give ±240.
        if(surfaceRatio < textureRatio / scale){
              translateY = 0;
              focusY = 0;
        }
        else if((scale - 1) * surfaceHeight / 4 < translateY - focusY / scale){
            translateY = (scale - 1) * surfaceHeight/ 4 + focusY / scale;
        }
        else if(-(scale - 1) * surfaceHeight / 4 > translateY - focusY / scale){
               translateY = -(scale - 1) * surfaceHeight / 4 + focusY / scale;
        }

        float temp = translateY - focusY / scale;

        log("getTranslateY: " + temp + " , fTextureRatio: " + textureRatio + " , fSurfaceRatio: " + surfaceRatio, 4);

        return temp;
    }

    /**
     * Also called by a double tap at a scale above 1; returns to scale 1 with no pan.
     */
    public void resetTransform() {
        scale = 1;
        focusX = 0;
        focusY = 0;
        translateX = 0;
        translateY = 0;
    }

    public interface InteractionListener {
        void onTouchStart();
        void onLongPress(int x, int y);
    }
}
