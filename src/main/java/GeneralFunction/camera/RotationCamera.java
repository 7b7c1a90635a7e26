/*
 * Keeps a camera pose (field of view in degrees, focal length, horizontal and vertical axis
 * angles) that a caller polls for rendering. applyRotation projects the centre of a screen
 * rectangle into a direction, turns it into target angles in ViewState, and each advance call
 * moves the current pose a bounded step toward them. animateTo and the animate and snap methods
 * instead move the pose over a one-second ValueAnimator or set it at once; animateTo sets a lock
 * that makes the others return until its animation ends. Pose writes raise pendingUpdate, which
 * consumePendingUpdate reports once and clears. setFocalRange must run before any pose is built,
 * since makePose reads the range.
 */
package GeneralFunction.camera;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import GeneralFunction.Logger;

public class RotationCamera {
    private static final String TAG = "a";

    private static void logWithLevel(String msg, int level) {
        Logger.log(TAG, msg, level);
    }
    private static void log(String msg) {
        Logger.log(TAG, msg, Log.WARN);
    }

    /**
     * Holds the viewport size and rectangle, the tracking and stepping flags and the target angles
     * that advance steers toward; Float.MAX_VALUE in either angle means no target has been
     * computed yet.
     */
    public class ViewState {
        private int mode = 0;
        private boolean active = false;
        private boolean tracking = false;
        private boolean animating = false;
        private float viewWidth = 1;
        private float viewHeight = 1;
        private float xAngle = Float.MAX_VALUE;
        private float yAngle = Float.MAX_VALUE;
        private Rect viewRect = null;

        ViewState() { }

        boolean hasAngles() {
            return xAngle != Float.MAX_VALUE && yAngle != Float.MAX_VALUE;
        }

        /**
         * Clears the flags and both angles but keeps mode, active, the view size and the
         * rectangle, so advance idles until applyRotation supplies new angles.
         */
        void reset() {
            tracking = false;
            animating = false;
            xAngle = Float.MAX_VALUE;
            yAngle = Float.MAX_VALUE;
        }
    }


    /**
     * xAxis is the angle around the vertical axis and yAxis the elevation; setCurrentPose keeps
     * xAxis in the 0 to 360 range and yAxis within plus or minus 85.
     */
    public class CameraPose {
        public float fov;
        public float focalLength;
        public float xAxis;
        public float yAxis;

        CameraPose() { }

        /**
         * advance returns poses made with this copy, so callers cannot change the internal current
         * pose.
         */
        CameraPose(CameraPose src) {
            this(src.fov, src.focalLength, src.xAxis, src.yAxis);
        }

        CameraPose(float fov, float focalLength, float xAxis, float yAxis) {
            this.focalLength = focalLength;
            this.fov = fov;
            this.xAxis = xAxis;
            this.yAxis = yAxis;
        }
    }

    /**
     * Bounds that makePose clamps every focal length into.
     */
    private class FocalRange {
        private float max;
        private float min;

        FocalRange(float max, float min) {
            this.max = max;
            this.min = min;
        }
    }

    ////////// Instance Fields ////////////

    private ViewState state;
    private CameraPose current, target;
    private ValueAnimator mAnimator;
    private FocalRange focalRange;
    /**
     * A 4x4 column-major matrix in the android.opengl.Matrix layout, starting as identity;
     * applyRotation builds its own local matrix and leaves this one alone.
     */
    private float[] rotationMatrix;
    /**
     * Set by animateTo and cleared in the animator's end callback; while set,
     * animateAxesIfUnlocked, animatePoseIfUnlocked, snapAxes and snapTo do nothing.
     */
    private boolean locked = false; // Animation has a lock.
    /**
     * Raised by every pose or matrix write and lowered only by consumePendingUpdate.
     */
    private boolean pendingUpdate = false;

    ////////// Constructor  ////////////
    RotationCamera() {
        rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix, 0);
        state = new ViewState();
        current = new CameraPose(0, 0, 0, 0);
        target = new CameraPose(0, 0, 0, 0);
    }

    /**
     * Read-and-clear, so any number of writes between two polls is reported once.
     */
    boolean consumePendingUpdate() {
        if (pendingUpdate) {
            pendingUpdate = false;
            return true;
        }
        return false;
    }

    ////////// Getters/Setters ////////////

    int getMode() {
        return state.mode;
    }

    /**
     * Set by the view switcher: 1 turns the camera toward a tracked box, 2 only keeps the box.
     */
    public void setMode(int mode) {
        state.mode = mode;
    }

    boolean isActive() {
        return state.active;
    }

    boolean isTracking() {
        return state.tracking;
    }

    void setTracking(boolean tracking) {
        state.tracking = tracking;
    }

    Rect getViewRect() {
        return state.viewRect;
    }

    /**
     * Uses only x, y and z; the fourth component is left out.
     */
    private double vectorLength(float[] vector) {
        return (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
    }

    /**
     * Returns elevation then azimuth in degrees; elevation is 90 minus the angle to the +y axis,
     * and azimuth is the angle in the x-z plane, shifted by 180 when x is negative, e.g. x=-1,
     * z=-1 gives 45-180=-135 and x=-1, z=1 gives 180-45=135. A vector with x and z both zero
     * throws.
     */
    private float[] vectorToAngles(float[] vector) {
        double dfBeta = Math.toDegrees(Math.acos(vector[1] / vectorLength(vector)));
        dfBeta = 90 - dfBeta;

        double dfSigma;
        if (vector[0] == 0) {
            if (vector[2] > 0) {
                dfSigma = 90;
            } else if (vector[2] < 0) {
                dfSigma = -90;
            } else {
                throw new RuntimeException("getThetaPhiDegree error:" +vector[0] +" " + vector[1] +" " +vector[2]);
            }
        } else {
            if (vector[0] < 0 && vector[2] < 0) {
                dfSigma = Math.toDegrees(Math.atan(vector[2]/vector[0])) - 180;
            } else if (vector[0] < 0 && vector[2] > 0) {
                dfSigma = 180 + Math.toDegrees(Math.atan(vector[2]/vector[0]));
            } else {
                dfSigma = Math.toDegrees(Math.atan(vector[2]/vector[0]));
            }
        }
        return new float[]{(float) dfBeta, (float) dfSigma};
    }

    /**
     * Marks the camera active and clears any old target, so advance waits for the next
     * applyRotation.
     */
    void setViewport(float width, float height, Rect rect) {
        state.active = true;
        state.viewWidth = width;
        state.viewHeight = height;
        state.viewRect = rect;
        state.reset();
    }

    /**
     * In mode 1, ScreenZ is the pixel distance to the image plane for the current fov over the
     * larger side, e.g. fov 90 on 1000x800 gives 500/tan 45 = 500, and Alpha is the angle of the
     * ray through the rectangle centre.
     */
    void applyRotation(boolean init, Rect rect) {
        if (getMode() == 1) {//"Rotation"

            final double dfX = rect.centerX() - state.viewWidth / 2;
            final double dfY = rect.centerY() - state.viewHeight / 2;
            final double dfZ = 500;

            double Theta = Math.toRadians(current.fov / 2.0f);
            double ScreenZ = Math.max(state.viewWidth, state.viewHeight) / 2.0f / Math.tan(Theta);

            double Alpha = Math.atan(Math.sqrt(dfX * dfX + dfY * dfY) / ScreenZ);
            // 1.Calculate Beta
            final double Zf = current.focalLength;
            // By the law of sines, the angle at the origin between the axis and the point where
            // the ray from the eye at -Zf at angle Alpha meets a sphere of radius dfZ.
            float Beta = (float) Math.toDegrees(Math.asin(Zf / dfZ * Math.sin(Alpha)) + Alpha);

            // 2.Calculate final point coordinate
            final double fr = 1.0f * (Zf + dfZ) / ScreenZ;

            double[] dfStart = new double[]{-Zf, 0, 0, 0};
            double[] dfEnd = new double[]{dfZ, -dfY * fr, -dfX * fr, 0};

            // Staggered ratio
            double staggeredRatio = 1;
            // The ratio picks the point on the line from the eye to dfEnd whose axial coordinate
            // equals D, the sphere point's projection on the axis; a centred rectangle gives
            // Alpha=0, Beta=0, ratio 1 and dfObject={500,0,0,0}.
            double D = 0;

            if (Beta == 0) {
                staggeredRatio = 1.0f;
            } else if (Beta > 90) {
                D = dfZ * Math.cos(Math.toRadians(180 - Beta));
                staggeredRatio = (Zf - D) / (Zf + dfZ);
            } else {
                D = dfZ * Math.cos(Math.toRadians(Beta));
                staggeredRatio = (Zf + D) / (Zf + dfZ);
            }

            log("dfOffsetX:" + fr * dfX);
            log("dfOffsetY:" + fr * dfY);
            log("beta:" + Beta);
            log("D:" + D);
            log("staggeredRatio:" + staggeredRatio);

            float[] dfObject = new float[4];
            for (int i = 0; i < dfObject.length; i++) {
                log("[" + i + "]:" + dfStart[i] + " ~ " + dfEnd[i]);
                dfObject[i] = (float) (dfStart[i] + (dfEnd[i] - dfStart[i]) * staggeredRatio);
            }

            // 3.Calculate final new vector
            // Get rotate matrix
            log ("OriDegree:" + current.xAxis + " " + current.yAxis);

            // The object point, given as a direction with w=0, is turned by the current elevation
            // about z and then by the negated horizontal angle about y to put it in world axes.
            float[] dfDestPosition = new float[]{1.0f, 0, 0, 0};
            float[] rotationMatrix = new float[16];
            Matrix.setIdentityM(rotationMatrix, 0);
            Matrix.rotateM(rotationMatrix, 0, -current.xAxis, 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(rotationMatrix, 0, current.yAxis, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMV(dfDestPosition, 0, rotationMatrix, 0, dfObject, 0);

            float[] ggresult = vectorToAngles(dfDestPosition);
            ggresult[1] = normalizeAngle(ggresult[1]);
            log("pfDegrees:" + ggresult[0] + " " + ggresult[1]);

            // On init the target angles are applied at once through snapAxes (skipped while
            // locked), and the stored rectangle is re-centred in the view with the incoming size.
            if (init) {
                state.xAngle = ggresult[1];
                state.yAngle = ggresult[0];
                snapAxes(state.xAngle, state.yAngle);
                state.viewRect = new Rect((int)(state.viewWidth/2-rect.width()/2),
                        (int)(state.viewHeight/2-rect.height()/2),
                        (int)(state.viewWidth/2+rect.width()/2),
                        (int)(state.viewHeight/2+rect.height()/2));
            } else {

                // Otherwise the target moves halfway toward the new azimuth along the shorter way
                // round, e.g. xAngle 350 and new 10 gives 175+185=360, normalized to 0.
                if (ggresult[1] < state.xAngle) {
                    if (Math.abs(ggresult[1] + 360 - state.xAngle) > Math.abs(ggresult[1] - state.xAngle)) {
                        state.xAngle = normalizeAngle(state.xAngle / 2.0f + ggresult[1] / 2.0f);
                    } else {
                        state.xAngle = normalizeAngle(state.xAngle / 2.0f + (360 + ggresult[1]) / 2.0f);
                    }
                } else {
                    if (Math.abs(state.xAngle + 360 - ggresult[1]) > Math.abs(state.xAngle - ggresult[1])) {
                        state.xAngle = normalizeAngle(state.xAngle / 2.0f + ggresult[1] /2.0f);
                    } else {
                        state.xAngle = normalizeAngle((360 + state.xAngle) / 2.0f + ggresult[1] / 2.0f);
                    }
                }

                // Elevation never wraps, so it is a plain average.
                state.yAngle = state.yAngle / 2.0f + ggresult[0] / 2.0f;
                state.viewRect = new Rect(rect);
            }
            setTracking(false);
        } else if (getMode() == 2) {
            state.viewRect = new Rect(rect);
            setTracking(false);
        }
    }

    /**
     * Turns off stepping in advance and drops the target angles.
     */
    void stop() {
        state.active = false;
        state.reset();
    }

    public void setFocalRange(float max, float min) {
        focalRange = new FocalRange(max, min);
    }

    /**
     * Hands out a copy; throws NullPointerException if setFocalRange was never called.
     */
    FocalRange getFocalRange() {
        return new FocalRange(focalRange.max, focalRange.min);
    }

    /**
     * Keeps the caller's array itself, while the getter returns a clone.
     */
    public void setRotationMatrix(final float[] rotationMatrix){
        this.rotationMatrix = rotationMatrix;
        pendingUpdate = true;
    }

    float[] getRotationMatrix() {
        return rotationMatrix.clone();
    }

    /**
     * Steps only when active, in mode 1 and with target angles set; each call moves at most one
     * step and returns a snapshot.
     */
    public CameraPose advance() {
        if (state.active && getMode() == 1) {
            if (state.hasAngles()) {
                double deltax;
                double deltay;

                if (Math.abs(state.xAngle + 360 - current.xAxis) > Math.abs(state.xAngle - current.xAxis)) {
                    deltax = state.xAngle - current.xAxis;
                } else {
                    deltax = state.xAngle + 360 - current.xAxis;
                }
                // Picks the signed horizontal difference that crosses 0/360 when that is shorter,
                // e.g. current 350 and target 10 gives +20, and current 10 and target 350 gives
                // -20.
                if(state.xAngle < current.xAxis) {
                    if (Math.abs(state.xAngle + 360 - current.xAxis) > Math.abs(state.xAngle - current.xAxis)) {
                        deltax = state.xAngle - current.xAxis;
                    } else {
                        deltax = state.xAngle + 360 - current.xAxis;
                    }
                } else {
                    if (Math.abs(current.xAxis + 360 - state.xAngle) > Math.abs(current.xAxis - state.xAngle)) {
                        deltax = state.xAngle - current.xAxis;
                    } else {
                        deltax = state.xAngle - (360 + current.xAxis);
                    }
                }

                deltay = state.yAngle - current.yAxis;
                double mag = Math.sqrt(deltax * deltax + deltay * deltay);

                // All thresholds scale with fov; with fov 60 the step ranges from 0.015 up to 3
                // degrees, and the zero thresholds keep stepping on until the remaining distance
                // reaches 0.
                final double kv = current.fov * 0;  // stop threshold
                final double ko = current.fov * 0;
                final double kz = current.fov * 0.05f; // max step
                final double kt = current.fov * 0.00025f; // min step

                if (mag > ko) {
                    state.animating = true;
                }
                if (state.animating) {
                    double speed = 0;
                    if (mag > current.fov) {
                        speed = kz;
                    } else {
                        // Example with fov 60 and mag 30: f=0.5,
                        // speed=(0.015+2.985*0.5)*1.5=2.26125.
                        final double f = mag / current.fov;
                        speed = kt + (kz - kt) * f;  // linear interpolation how fast we go
                        speed *= (1 + 1 * f);  // quadratic how much to speed up over time
                    }
                    // Capping the step at the remaining distance lets the last step land on the
                    // target without overshoot.
                    if (mag < speed) {
                        speed = mag;
                    }

                    // Moves along the unit direction of the difference so both axes arrive
                    // together.
                    if (mag > 0) {
                        current.xAxis += speed * deltax / mag;
                        current.yAxis += speed * deltay / mag;
                    }
                    mag -= speed;
                    if (mag <= kv) {
                        state.animating = false;
                    }
                }
            }
        }
        return new CameraPose(current);
    }

    /**
     * Cancels any running animation and locks out the other animate and snap calls until this one
     * ends.
     */
    public void animateTo(float fov, float focalLength, float xAxis, float yAxis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        locked = true;
        setTargetPose(fov, focalLength, xAxis, yAxis);
        startAnimation();
    }

    /**
     * Keeps the target fov and focal length and changes only the angles.
     */
    public void animateAxesIfUnlocked(float xAxis, float yAxis) {
        if (locked) {
            return;
        }
        animatePoseIfUnlocked(target.fov, target.focalLength, xAxis, yAxis);
    }

    public void animatePoseIfUnlocked(final float fov, final float focalLength, final float xAxis, final float yAxis) {
        if (locked) {
            return;
        }
        setTargetPose(fov, focalLength, xAxis, yAxis);
        startAnimation();
    }

    public void snapAxes(final float xAxis, final float yAxis) {
        if (locked) {
            return;
        }
        snapTo(target.fov, target.focalLength, xAxis, yAxis);
    }

    /**
     * Sets target and current to the same pose and stops any animation, so the next advance or
     * poll sees the pose at once.
     */
    public void snapTo(final float fov, final float focalLength, final float xAxis, final float yAxis) {
        if (locked) {
            return;
        }
        setTargetPose(fov, focalLength, xAxis, yAxis);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setCurrentPose(fov, focalLength, xAxis, yAxis);
        pendingUpdate = true;
    }

    /**
     * Normalizes xAxis and clamps yAxis, e.g. xAxis -30 becomes 330 and yAxis 100 becomes 85.
     */
    private void setCurrentPose(float fov, float focalLength, float xAxis, float yAxis) {
        CameraPose pose = makePose(fov, focalLength, xAxis, yAxis);
        pose.xAxis = normalizeAngle(pose.xAxis);
        pose.yAxis = Math.max(-85.0f, Math.min(85.0f, yAxis));
        current = pose;
        pendingUpdate = true;
    }

    private void setTargetPose(float fov, float focalLength, float xAxis, float yAxis) {
        target = makePose(fov, focalLength, xAxis, yAxis);
    }

    /**
     * Clamps focal length into the focal range, e.g. range 10 to 50 turns 80 into 50; fov and both
     * angles are stored as given.
     */
    private CameraPose makePose(float fov, float focalLength, float xAxis, float yAxis) {
        CameraPose pose = new CameraPose();
        pose.fov = fov;
        FocalRange range = getFocalRange();
        pose.focalLength = Math.max(range.min, Math.min(range.max, focalLength));
        pose.xAxis = xAxis;
        pose.yAxis = yAxis;
        return pose;
    }

    /**
     * Animates all four values from current to target over 1000 ms with deceleration; xAxis is
     * interpolated linearly, so 350 to 10 passes down through 180 rather than across 0.
     */
    private void startAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("FovY", current.fov, target.fov),
                PropertyValuesHolder.ofFloat("FocalLength", current.focalLength, target.focalLength),
                PropertyValuesHolder.ofFloat("xAxis", current.xAxis, target.xAxis),
                PropertyValuesHolder.ofFloat("yAxis", current.yAxis, target.yAxis));
                mAnimator.setDuration(1000);

        DecelerateInterpolator timeInterpolator = new DecelerateInterpolator();
        mAnimator.setInterpolator(timeInterpolator);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Releases the lock taken by animateTo and drops the finished animator.
                if (locked) {
                    locked = false;
                }
                mAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Dropping the reference keeps later callers from cancelling a dead animator.
                mAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Used only to log the time between frames.
            private long lastPlayTime = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                long playTime = animator.getCurrentPlayTime();
                logWithLevel("onAnimationUpdate " + (playTime-lastPlayTime) + " " + animator.getAnimatedValue("xAxis") , Log.INFO);
                // Each frame goes through setCurrentPose, so the pose is normalized, clamped and
                // flagged for update as it moves.
                setCurrentPose(
                        (Float) animator.getAnimatedValue("FovY"),
                        (Float) animator.getAnimatedValue("FocalLength"),
                        (Float) animator.getAnimatedValue("xAxis"),
                        (Float) animator.getAnimatedValue("yAxis")
                );
                lastPlayTime = playTime;
            }
        });

        mAnimator.start();
    }

    /**
     * Maps angles into 0 to 360, e.g. 370 gives 10 and -30 gives 330; an exact negative multiple
     * of 360 gives 360.
     */
    private float normalizeAngle(float angle) {
        if (angle >= 0)
            return angle % 360;
        else
            return 360 + angle % 360;
    }
}
