/*
 * Answers the broadcast service calls with fixed values, and with callbacks that fire after a
 * timer rather than after any real work. Each delayed call first invokes onStart on the caller's
 * thread, then after two or three seconds posts onResult to the UI thread through the activity
 * given to the constructor. The settings requests keep the callback in a field and open a system
 * or in-app screen, so the matching result must be fed back through onActivityResult. The finish
 * methods put flags into the activity's own intent and close it with result code 123.
 */
package ui_Controller.UI_Broadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

import com.cytaren.abilitybroadcastsdk.util.PacketBuffer;
import ui_Controller.UI_LiveBroadcastSetting.UI_LiveBroadcastPrivacySettingController;
import ui_Controller.UI_LiveBroadcastSetting.UI_LiveBroadcastTitleDesSettingController;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;

/**
 * Implementation that returns fixed sample values and answers requests after a timed delay.
 */
public class BroadcastControllerImpl implements BroadcastService {
    /**
     * Holds the callback from the latest requestLocationSettings or requestBluetoothSettings call;
     * each call overwrites it, and onActivityResult reports to whichever was stored last.
     */
    private LiveViewCallback callback;

    /**
     * Both flags start true and are only ever set to true again, in onActivityResult, so the
     * is-enabled queries here always return true.
     */
    private boolean bluetoothEnabled = true;
    private boolean locationEnabled = true;

    /**
     * Used by every timed callback to post its result onto the UI thread.
     */
    private Activity activity;
    private String defaultMessage = "Fine. I'll do it myself.";
    private String privacy = "Public";
    private String description = "When I'm done, half of humanity will still exist. Perfectly balanced, as all things should be. I hope they remember you.";

    public BroadcastControllerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void finishWithLiveview(Activity activity, boolean successful) {
        // Reuses the intent that started the activity, so the caller gets back that intent's
        // extras plus result false and enableLiveview set to the successful flag.
        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        bundle.putBoolean("enableLiveview",successful);
        intent.putExtras(bundle);
        // Result code 123 is shared with finishWithSuccess; the caller tells the two apart by the
        // result extra.
        activity.setResult(123,intent);
        activity.finish();

    }

    private void scheduleDefaultCallback(final LiveViewCallback listener) {
        scheduleCallback(listener, 3000);
    }

    /**
     * onStart runs at once on the calling thread. After ms milliseconds the timer thread cancels
     * its own timer, so that thread ends after this one task, and posts onResult(null) to the UI
     * thread. With ms 2000, a call at time zero sees onStart immediately and onResult about two
     * seconds later.
     */
    private void scheduleCallback(final LiveViewCallback listener, int ms) {
        listener.onStart();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(null);

                    }
                });
            }
        }, ms);
    }

    @Override
    public void onPermissionsResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void finishWithSuccess(Activity activity, int result) {
        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();
        // Only result true is added here, so any enableLiveview value already in the launching
        // intent is passed back unchanged.
        bundle.putBoolean("result", true);
        intent.putExtras(bundle);
        activity.setResult(123,intent);
        activity.finish();
    }

    @Override
    public String getTagA() {
        return "";
    }

    @Override
    public String getTagC() {
        return "";
    }

    @Override
    public String getTagB() {
        return "";
    }

    /**
     * Same timing as scheduleCallback with a fixed three seconds, but the result posted to the UI
     * thread is true.
     */
    @Override
    public void delayedConfirm(final LiveViewCallback listener) {
        listener.onStart();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(true);

                    }
                });
            }
        }, 3000);
    }

    @Override
    public String getUserName() {
        return "Thanos";
    }

    @Override
    public String getUserEmail() {
        return "Thanos@gamil.com";
    }

    @Override
    public void setTagA(String tagA) {

    }

    @Override
    public void setTagB(String tagB) {

    }

    @Override
    public boolean isBluetoothEnabled() {
        return this.bluetoothEnabled;
    }

    @Override
    public boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    /**
     * Request code 1 is what onActivityResult matches to set the location flag; the result arrives
     * at the fragment, so something must forward it to onActivityResult here.
     */
    @Override
    public void requestLocationSettings(Fragment fragment,LiveViewCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        fragment.startActivityForResult(intent,1);
    }

    /**
     * Request code 2 is matched in onActivityResult to set the Bluetooth flag.
     */
    @Override
    public void requestBluetoothSettings(Fragment fragment,LiveViewCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        fragment.startActivityForResult(intent,2);
    }

    /**
     * resultCode and data are ignored: returning from either settings screen, even by cancelling,
     * sets the flag true and calls onResult(null) on the stored callback. Codes other than 1 and 2
     * are ignored, and the stored callback must be non-null when 1 or 2 arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            this.locationEnabled = true;
            this.callback.onResult(null);
        }else if(requestCode == 2){
            this.bluetoothEnabled = true;
            this.callback.onResult(null);
        }
    }

    @Override
    public void notifyEvent(int event) {

    }

    @Override
    public void notifyStatus(int status) {

    }

    /**
     * Both checks share the two-second scheduleCallback path and report a null result.
     */
    @Override
    public void scheduleCheckA(LiveViewCallback listener) {
        scheduleCallback(listener, 2000);
    }

    @Override
    public void scheduleCheckB(LiveViewCallback listener) {
        scheduleCallback(listener, 2000);

    }

    @Override
    public void attachCallback(Activity activity, LiveViewCallback cb) {

    }

    @Override
    public boolean isAutoStart() {
        return true;
    }

    /**
     * delayedDefault, delayedRetry and delayedSkip all go through scheduleDefaultCallback: onStart
     * now, onResult(null) after three seconds.
     */
    @Override
    public void delayedDefault(final LiveViewCallback listener) {
        scheduleDefaultCallback(listener);
    }

    @Override
    public void delayedCancel(final LiveViewCallback listener) {

    }

    @Override
    public void delayedRetry(final LiveViewCallback listener) {
        scheduleDefaultCallback(listener);
    }

    @Override
    public void delayedSkip(final LiveViewCallback listener) {
        scheduleDefaultCallback(listener);
    }

    @Override
    public void delayedNoop(final LiveViewCallback listener) {

    }

    /**
     * Same three-second shape as delayedConfirm, reporting true; delayedDisable below reports
     * false.
     */
    @Override
    public void delayedEnable(final LiveViewCallback listener) {
        listener.onStart();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(true);
                    }
                });
            }
        }, 3000);
    }

    @Override
    public void delayedDisable(final LiveViewCallback listener) {
        listener.onStart();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(false);
                    }
                });
            }
        }, 3000);
    }

    @Override
    public String getDefaultMessage() {
        return this.defaultMessage;
    }

    @Override
    public String getPrivacy() {
        return this.privacy;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getTitle() {
        return "T'Challa";
    }

    @Override
    public String getPosterUrl() {
        return "https://images-na.ssl-images-amazon.com/images/I/712o2bYfe%2BL._SY355_.jpg";
    }

    @Override
    public String getSynopsis() {
        return "T'Challa, the King of Wakanda, rises to the throne in the isolated, technologically advanced African nation, but his claim is challenged by a vengeful outsider who was a childhood victim of T'Challa's father's mistake.";
    }

    @Override
    public String getTagline() {
        return "Wakanda Forever!!!";
    }

    @Override
    public String getCoverUrl() {
        return "https://res.cloudinary.com/teepublic/image/private/s--cq5SYHUP--/t_Resized%20Artwork/c_fit,g_north_west,h_954,w_954/co_520000,e_outline:48/co_520000,e_outline:inner_fill:48/co_ffffff,e_outline:48/co_ffffff,e_outline:inner_fill:48/co_bbbbbb,e_outline:3:1000/c_mpad,g_center,h_1260,w_1260/b_rgb:eeeeee/c_limit,f_jpg,h_630,q_90,w_630/v1512671257/production/designs/2151900_1.jpg";
    }

    @Override
    public String getQuality() {
        return "HD(720P)";    }

    @Override
    public String getStreamKey() {
        return "AAAAAAAAAAAAAAAAAAAAAA";    }

    @Override
    public String getPrivacyLevel() {
        return "Public";
    }

    @Override
    public String getResolution() {
        return "4K(2160P)";
    }

    /**
     * Changes what getDefaultMessage returns for the life of this instance.
     */
    @Override
    public void setDefaultMessage(String s) {
        this.defaultMessage = s;
    }

    @Override
    public void setDescription(String s) {
       this.description = s;
    }

    /**
     * These four calls open the same activity and differ only in the request code, 4096 to 4099.
     * The code is sent both as the requestCode extra and to startActivityForResult, so the
     * fragment's result can be matched to the call.
     */
    @Override
    public void openTitleSetting(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastTitleDesSettingController.class);
        intent.putExtra("requestCode",4098);
        fragment.startActivityForResult(intent,4098);
    }

    @Override
    public void openTitleSettingAlt(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastTitleDesSettingController.class);
        intent.putExtra("requestCode",4096);
        fragment.startActivityForResult(intent,4096);
    }

    @Override
    public void openTitleSettingAlt2(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastTitleDesSettingController.class);
        intent.putExtra("requestCode",4097);
        fragment.startActivityForResult(intent,4097);
    }

    @Override
    public void openDescriptionSetting(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastTitleDesSettingController.class);
        intent.putExtra("requestCode",4099);
        fragment.startActivityForResult(intent,4099);

    }

    /**
     * The privacy screen gets 4101 here and 4100 from openPrivacySettingAlt, passed the same two
     * ways.
     */
    @Override
    public void openPrivacySetting(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastPrivacySettingController.class);
        intent.putExtra("requestCode",4101);
        fragment.startActivityForResult(intent,4101);
    }

    @Override
    public void openPrivacySettingAlt(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastPrivacySettingController.class);
        intent.putExtra("requestCode",4100);
        fragment.startActivityForResult(intent,4100);
    }

    @Override
    public void bindSdkListener(PacketBuffer packetBuffer, int channel) {

    }

    @Override
    public void unbindSdkListener(PacketBuffer packetBuffer, int channel) {

    }
}
