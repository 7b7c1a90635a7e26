/*
 * Turns raw MotionEvents into drag, fling, tap, double-tap, long-press and pinch calls on one
 * GestureCallback. onTouchEvent is the only entry point: it first updates touchState and fires
 * onTouchStart on ACTION_DOWN, then hands events with two or more pointers to the
 * ScaleGestureDetector and single-pointer events to the GestureDetector. While touchState is 1,
 * the single-finger listener methods return early. This means a pinch that drops back to one
 * finger produces no drag, fling or tap until the whole gesture ends. setCallback must be called
 * before events arrive, because only onSingleTapConfirmed checks the callback for null.
 */
package GeneralFunction.interaction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import GeneralFunction.Logger;

public class GestureHandler {
    private static final String TAG = "d";

    private GestureDetector.SimpleOnGestureListener gestureListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private GestureCallback callback;
    /**
     * A value of 3 makes scroll and fling report a zero vertical component, and any other value
     * passes both axes; it starts at -1 until setPointerMode is called.
     */
    private int pointerMode = -1;
    // 1 while a second pointer is down, 0 after the gesture ends
    private int touchState = 0;
    public GestureHandler(Context context) {
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (touchState == 1) {
                    return false;
                }
                // Pointer mode 3 forwards only horizontal movement, so distances (12, -5) arrive
                // as onDrag(12, 0); GestureDetector reports each distance as the previous position
                // minus the current one.
                if (pointerMode == 3) {
                    callback.onDrag(distanceX, 0);
                } else {
                    callback.onDrag(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchState == 1) {
                    return false;
                }
                if (callback != null) {
                    callback.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchState == 1) {
                    return false;
                }
                // The callback runs, yet false is returned, so the double tap is not reported as
                // consumed.
                callback.onDoubleTap();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (touchState == 1) {
                    return;
                }

                callback.onLongPress((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touchState == 1) {
                    return false;
                }
                log("onFling velocityX: " + velocityX + ", velocityY: " + velocityY, 3);
                // As in onScroll, pointer mode 3 drops the vertical velocity before forwarding.
                if (pointerMode == 3) {
                    callback.onFling(velocityX, 0);
                } else {
                    callback.onFling(velocityX, velocityY);
                }
                return true;
            }
        };
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    private static void log(String content, int level) {
        Logger.log(TAG, content, level);
    }

    /**
     * Forwards each scale step with its focus point, and the flag marks the first call of a pinch
     * so the receiver can reset its pivot once per gesture; onScaleEnd reports nothing.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            callback.onPinch(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            callback.onPinch(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {}
    }

    public interface GestureCallback {
        public void onTouchStart();

        public void onDrag(float distanceX, float distanceY);

        public void onPinch(float scale, float pivotX, float pivotY, boolean bIsBegin);

        public void onLongPress(int x, int y);

        public void onSingleTap();

        public void onFling(float velocityX, float velocityY);

        public void onDoubleTap();

    }

    public void setCallback(GestureCallback listener) {
        this.callback = listener;
    }

    public void setPointerMode(int mode) {
        this.pointerMode = mode;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN is matched whichever
        // finger went down second.
        int actionCode = action & MotionEvent.ACTION_MASK;

        if(actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
            touchState = 0;
        } else if(actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            // Stays 1 through the rest of the gesture, even after the second finger lifts, and is
            // cleared only by the final up or a cancel.
            touchState = 1;
        } else if(actionCode == MotionEvent.ACTION_DOWN) {
            callback.onTouchStart();
        }

        // Because events are routed by pointer count, the gesture detector never sees
        // multi-pointer events and the scale detector never sees single-pointer ones.
        if (event.getPointerCount() >= 2) {
            scaleDetector.onTouchEvent(event);
        } else if (event.getPointerCount() == 1) {
            gestureDetector.onTouchEvent(event);
        }
        // Every event is reported as consumed, whichever detector handled it.
        return true;
    }
}
