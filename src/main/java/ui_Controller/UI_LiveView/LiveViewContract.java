package ui_Controller.UI_LiveView;

import android.app.Activity;
import android.support.v4.app.Fragment;

import app.ability.Protocol;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;

/**
 * This class specifies a contract between the view and it's presenter.
 */
public interface LiveViewContract {
    /**
     * The effect setters report through callback. LiveViewModel passes listener inside the
     * request, while LiveViewPresenter ignores it.
     */
    void setExposureMode(LiveViewCallback callback, Protocol.FrameListener listener);
    void setSharpness(LiveViewCallback callback, Protocol.FrameListener listener);
    void setContrast(LiveViewCallback callback, Protocol.FrameListener listener);
    void setSaturation(LiveViewCallback callback, Protocol.FrameListener listener);
    /**
     * Both implementations start the broadcast screen from fragment with request code 123, so the
     * result comes back to the fragment.
     */
    void openBroadcast(Fragment fragment,Activity context);
    /**
     * Resets the camera.
     */
    void reset();

    /**
     * Communicates the time value.
     * @param timeValue the time value
     */
    void onTimeValue(long timeValue);

    /**
     * This method starts the recording
     */
    void startRecording(LiveViewCallback callback);

    /**
     * True if the camera is busy
     * @return True if camera is busy
     */
    boolean isBusy();

    /**
     * Returns the limit used by the live view.
     */
    int getLimit();

    /**
     * Take a quick snap on photo mode.
     */
    void captureQuickPhoto(LiveViewCallback callback);

    /**
     * Take a snap and show a quick view.
     */
    void captureQuickView(LiveViewCallback callback);

    /**
     * Stops the recording.
     */
    void stopRecording(LiveViewCallback callback);

    /**
     * LiveViewModel casts mainContext to UI_LiveViewController and BaseActivity here, so callers
     * must pass that activity.
     */
    void openGallery(Activity mainContext);
    void openSettings(Activity mainContext);

    /**
     * LiveViewModel casts mainContext to BaseActivity.
     */
    void openCameraConnection(Activity mainContext);
    /**
     * Returns true if the recording is On.
     *
     * @return true if the recording is on , else false.
     */
    boolean isRecordingOn();
    /**
     * Returns whether the camera functions can be used.
     *
     * @return true if enabled, else false.
     */
    boolean isEnabled();
}
