/*
 * Implements LiveViewContract with no camera behind it. Each capture, recording and image-setting
 * call fires the callback's onStart at once and onFinish(null) on the UI thread three seconds
 * later, using a one-shot Timer. stopRecording also calls DelayedEventSender, which posts event
 * 12838; the presenter's own subscriber then clears enabled, so isEnabled turns false after a
 * stop. Screen navigation starts activities directly with explicit intents, and getLimit and
 * isBusy return constants.
 */
package ui_Controller.UI_LiveView;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import app.ability.Protocol;
import ui_Controller.UI_Broadcast.UI_BroadcastController;
import ui_Controller.UI_CameraConnection.UI_CameraConnectionController;
import ui_Controller.UI_Gallery.UI_PhoneGallery.UI_PhoneGalleryController;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.UI_Setting.UI_SettingsController;

/**
 * Contract implementation that completes every camera request after a fixed delay
 * instead of talking to a camera.
 */
public class LiveViewPresenter implements LiveViewContract {

    /**
     * Starts true and only ever goes false, once 12838 arrives; nothing in this class sets it
     * back.
     */
    private boolean enabled = true;
    /**
     * Needed to move callback completion from the Timer thread back to the UI thread.
     */
    private Activity activity;
    private boolean active = false;


    /**
     * Constructor for the LiveViewPresenter class
     * @param activity the Activity that displays the live view.
     */
    public LiveViewPresenter(Activity activity){
        this.activity = activity;
        EventBusHelper.register(this);
    }

    /**
     * Disables the presenter once event 12838 has been received.
     * @param eventMessage the Event Message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        // Every other event code leaves enabled unchanged.
        if (eventMessage.getCode() == 12838) {
            enabled = false;
        }
    }

    /**
     * Notifies the callback now and finishes it after three seconds.
     */
    private void scheduleDismiss(LiveViewCallback callback)
    {
        runAfterDelay(callback, 3000);
    }

    /**
     * Helper method to run task after the passed delay.
     * @param delay the delay.
     */
    private void runAfterDelay(final LiveViewCallback callback, int delay)
    {
        // onStart runs synchronously on the calling thread, before the timer is even created.
        callback.onStart();

        // Each call gets a fresh Timer with its own background thread. Cancelling it inside run
        // ends that thread after the single task, so overlapping calls each keep their own timer.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // TimerTask.run executes on the Timer thread, so the callback is posted to the UI
                // thread, where view updates are allowed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(null);
                    }
                });
            }
        }, delay);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onTimeValue(long timeValue) {

    }

    @Override
    public void startRecording(LiveViewCallback callback) {
        scheduleDismiss(callback);
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public int getLimit() {
        // Fixed at 5, the same limit that LiveViewModel returns for selfTimer level 2.
        return 5;
    }

    @Override
    public void captureQuickPhoto(LiveViewCallback callback) {
        scheduleDismiss(callback);
    }

    @Override
    public void captureQuickView(LiveViewCallback callback) {
        scheduleDismiss(callback);
    }

    @Override
    public void stopRecording(LiveViewCallback callback) {
        // Same pattern as runAfterDelay, written out here so the event can be sent after onFinish.
        callback.onStart();
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(null);
                        // A delay of 0 still posts from a new Timer thread, so 12838 comes after
                        // onFinish. For example, a stop at t=0 finishes at about 3000 ms, and
                        // enabled goes false just after that.
                        DelayedEventSender.sendDelayedEvent(0);
                    }
                });
            }


        }, 3000);
    }

    @Override
    public void setExposureMode(LiveViewCallback callback, Protocol.FrameListener frameListener) {
        scheduleDismiss(callback);
    }

    @Override
    public void setSharpness(LiveViewCallback callback, Protocol.FrameListener frameListener) {
        scheduleDismiss(callback);
    }

    @Override
    public void setContrast(LiveViewCallback callback, Protocol.FrameListener frameListener) {
        scheduleDismiss(callback);
    }

    @Override
    public void setSaturation(LiveViewCallback callback, Protocol.FrameListener frameListener) {
        scheduleDismiss(callback);
    }

    @Override
    public void openGallery(Activity activity) {

        // The parameter shadows the activity field, so the intent is started from the Activity
        // passed in.
        Intent intent = new Intent(activity, UI_PhoneGalleryController.class);
        activity.startActivity(intent);
    }

    @Override
    public void openSettings(Activity activity) {
        Intent intent = new Intent(activity, UI_SettingsController.class);
        activity.startActivity(intent);
    }

    @Override
    public void openCameraConnection(Activity activity) {
        Intent intent = new Intent(activity, UI_CameraConnectionController.class);
        activity.startActivity(intent);
    }

    @Override
    public void openBroadcast(Fragment fragment, Activity activity) {
        Intent intent = new Intent(activity, UI_BroadcastController.class);
        fragment.startActivityForResult(intent,123);
    }

    @Override
    public boolean isRecordingOn() {
        return active;
    }
}
