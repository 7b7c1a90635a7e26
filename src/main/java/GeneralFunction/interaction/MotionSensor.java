package GeneralFunction.interaction;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import GeneralFunction.camera.RotationCamera;

/**
 * Turns the rotation-vector sensor into 4x4 rotation matrices for its listener. Without such a
 * sensor it reports nothing.
 */
public class MotionSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private MotionListener listener;
    private final float[] matrix = new float[16];

    public interface MotionListener {
        void onRotationMatrix(float[] matrix);
    }

    /**
     * The camera is the one the matrices will turn; the listener applies them to it.
     */
    public void init(Context context, RotationCamera camera) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setListener(MotionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        if (listener != null) {
            listener.onRotationMatrix(matrix);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        listener = null;
    }
}
