/*
 * Implements LiveViewContract against a real camera through AbilityInterface and the event bus.
 * Each camera action builds a Protocol request or an ImageSettingMessage and hands it to a
 * ModeSwitchTask, together with the caller's LiveViewCallback and the event code that task waits
 * for, then executes it. Self-timer state comes from the ScreenSettings singleton and connection
 * state from AbilityInterface. Screen changes are requested by posting ActivityMessage events
 * rather than by starting activities directly. The constructor registers the instance on the event
 * bus.
 */
package ui_Controller.UI_LiveView;

import GeneralFunction.BaseActivity;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.events.message.types.camera.setting.ImageSettingMessage;

import app.ability.AbilityInterface;
import app.ability.Protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.UI_LiveView.callbacks.ModeSwitchTask;
import ui_Controller.UI_Broadcast.UI_BroadcastController;
import ui_Controller.config.PathConfig;
import ui_Controller.settings.AppState;
import ui_Controller.settings.ScreenSettings;

public class LiveViewModel implements LiveViewContract{

    /**
     * Constructor for the LiveViewModel
     */
    public LiveViewModel()
    {
        // Registration happens on every construction, so each LiveViewModel that is created adds
        // its own subscriber to the bus.
        EventBusHelper.register(this);
        
    }
    @Override
    public void captureQuickView(LiveViewCallback callback) {
        // Uses the same folder and file name as captureQuickPhoto. The two differ in request type
        // and in the response id they wait for: 13830 here, 13826 there.
        Protocol.QuickViewRequest request = new Protocol.QuickViewRequest(true, 3, PathConfig.quickViewFolder,"QuickView.jpg");
        // Every camera action in this class follows this chain: the request, the awaited response
        // id and the callback are set on the builder, then build() and execute() run the task.
        new ModeSwitchTask.ModeSwitchTaskBuilder()
                .setRequest(request)
                .setResponseId(13830)
                .setCallback(callback)
                .build()
                .execute();
    }

    @Override
    public void startRecording(LiveViewCallback callback) {
        Protocol.StartRecordingRequest request = new Protocol.StartRecordingRequest();
        // Waits for the same response id, 13828, as stopRecording.
        new ModeSwitchTask.ModeSwitchTaskBuilder()
                .setRequest(request)
                .setResponseId(13828)
                .setCallback(callback)
                .build()
                .execute();
    }

    @Override
    public boolean isEnabled() {
        Log.d("aaaa","AbilityInterface.getInstance().isWiFiConnected()"+AbilityInterface.getInstance().isWifiOrWfdConnected());
        return AbilityInterface.getInstance().isWifiOrWfdConnected();
    }

    @Override
    public void captureQuickPhoto(LiveViewCallback callback) {
        Protocol.QuickPhotoRequest request = new Protocol.QuickPhotoRequest(true, 3, PathConfig.quickViewFolder,"QuickView.jpg");
        new ModeSwitchTask.ModeSwitchTaskBuilder()
                .setRequest(request)
                .setResponseId(13826)
                .setCallback(callback)
                .build()
                .execute();
    }

    @Override
    public void stopRecording(LiveViewCallback callback) {
        Protocol.StopRecordingRequest request = new Protocol.StopRecordingRequest();
        // 13828 is the camera's answer that recording stopped; 12838, the disconnect, also ends
        // the wait.
        new ModeSwitchTask.ModeSwitchTaskBuilder()
                .setRequest(request)
                .setResponseId(13828)
                .setCallback(callback)
                .build()
                .execute();
    }

    @Override
    public boolean isBusy() {
        // Returns true for any nonzero selfTimer level, for example 1 to 3.
        return ScreenSettings.getInstance().getSelfTimer() == 0 ?
                false : true;
    }

    @Override
    public int getLimit() {
        int value;
        // Maps a selfTimer level to a limit: 0 gives 0, 1 gives 2, 2 gives 5, and 3 or any other
        // value gives 10.
        switch (ScreenSettings.getInstance().getSelfTimer()) {

            case 0:
                value = 0;
                break;
            case 1:
                value = 2;
                break;
            case 2:
                value = 5;
                break;
            case 3:
                value = 10;
                break;
            default:
                value = 10;
        }
        return value;
    }

    @Override
    public void setExposureMode(final LiveViewCallback callback, Protocol.FrameListener listener)
    {
        // Exposure, sharpness and contrast all wait for 13330 and differ only in the second and
        // third ImageSettingMessage arguments. The frame listener is passed along inside the
        // message.
        new ModeSwitchTask.ModeSwitchTaskBuilder()
                .setRequest(new ImageSettingMessage(1,1,0,listener))
                .setCallback(callback)
                .setResponseId(13330).build().execute();
    }

    @Override
    public void setSharpness(LiveViewCallback callback, Protocol.FrameListener listener){
        new ModeSwitchTask.ModeSwitchTaskBuilder()
                .setRequest(new ImageSettingMessage(1,0,1,listener))
                .setCallback(callback)
                .setResponseId(13330).build().execute();
    }

    @Override
    public void setContrast(LiveViewCallback callback, Protocol.FrameListener listener){
        new ModeSwitchTask.ModeSwitchTaskBuilder()
                .setRequest(new ImageSettingMessage(1,3,0,listener))
                .setCallback(callback)
                .setResponseId(13330).build().execute();
    }

    @Override
    public void setSaturation(LiveViewCallback callback, Protocol.FrameListener listener){
        // Unlike the other three setters, saturation changes the first argument to 4 and waits for
        // 13333 instead of 13330.
        new ModeSwitchTask.ModeSwitchTaskBuilder()
                .setRequest(new ImageSettingMessage(4,0,0,listener))
                .setCallback(callback)
                .setResponseId(13333).build().execute();
    }

    @Override
    public void openBroadcast(Fragment fragment, Activity uiLiveViewController) {
        // The activity is started from the fragment, so the result for request code 123 is
        // delivered to that fragment's onActivityResult.
        Intent intent = new Intent(uiLiveViewController, UI_BroadcastController.class);
        fragment.startActivityForResult(intent,123);
    }


    @Override
    public void openGallery(Activity mainContext) {
        // mainContext must be a UI_LiveViewController that is also a BaseActivity, or the casts
        // throw ClassCastException. The player state is stored in AppState before the navigation
        // event is posted.
        AppState.getInstance().setData(((UI_LiveViewController) mainContext).getPlayerState());
        EventBusHelper.post((new ActivityMessage((BaseActivity) mainContext, 12288, null)));
    }

    @Override
    public void openSettings(Activity mainContext) {
        // Same order as openGallery: the player state goes into AppState first, then the
        // navigation event is posted, here with code 16384.
        AppState.getInstance().setData(((UI_LiveViewController) mainContext).getPlayerState());
        EventBusHelper.post((new ActivityMessage((BaseActivity) mainContext, 16384, null)));

    }

    @Override
    public void openCameraConnection(Activity mainContext) {
        // Unlike openGallery and openSettings, no player state is saved. The only extra data is a
        // bundle carrying previousActivity set to 8192.
        Bundle bundle = new Bundle();
        bundle.putInt("previousActivity", 8192);
        EventBusHelper.post(new ActivityMessage((BaseActivity) mainContext, 24576, bundle));
    }

    @Override
    public boolean isRecordingOn()
    {
        return AbilityInterface.getInstance().getBatteryInfo().getState() == 1 ? true : false;
    }

    /**
     * Receives each EventMessage on the main thread and ignores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
    }

    /**
     * Sends the reset request to the camera.
     */
    @Override
    public void reset()
    {
        // Sent directly, without a ModeSwitchTask, so no callback or response id is involved and
        // the caller gets no completion signal.
        AbilityInterface.getInstance().sendMessage(new Protocol.ResetRequest());
    }

    /**
     * Posts the given time value as event 13070.
     * @param val  - time
     */
    @Override
    public void onTimeValue(long val) {
        // The value travels as a boxed Long payload on a new message for each call.
        EventMessage message = new EventMessage(13070);
        message.setPayload(Long.valueOf(val));
        EventBusHelper.post(message);
    }
}
