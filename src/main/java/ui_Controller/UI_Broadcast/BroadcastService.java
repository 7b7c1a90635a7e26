/*
 * Declares what the broadcast screens ask of a broadcast backend: status queries, timed checks
 * that report through a LiveViewCallback, fixed or editable stream details, launching of setting
 * screens from a fragment, and ways to finish the calling activity with a result. Callers reach it
 * through BroadcastControllerFactory, which hands out one cached instance. Results of screens
 * opened from a fragment come back through onActivityResult and permission results through
 * onPermissionsResult, so whoever receives them must pass both in.
 */
package ui_Controller.UI_Broadcast;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.cytaren.abilitybroadcastsdk.util.PacketBuffer;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;

public interface BroadcastService {
    boolean isAutoStart();
    boolean isMuted();
    boolean isBluetoothEnabled();
    boolean isLocationEnabled();
    /**
     * The callback given here is the one a later onActivityResult reports to in
     * BroadcastControllerImpl.
     */
    void requestLocationSettings(Fragment fragment,LiveViewCallback cb);
    void requestBluetoothSettings(Fragment fragment,LiveViewCallback cb);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void scheduleCheckA(LiveViewCallback cb);
    void scheduleCheckB(LiveViewCallback cb);
    void attachCallback(Activity activity, LiveViewCallback cb);
    void delayedDefault(LiveViewCallback cb);
    void delayedCancel(LiveViewCallback cb);
    void delayedRetry(LiveViewCallback cb);
    void delayedSkip(LiveViewCallback cb);
    void delayedNoop(LiveViewCallback cb);
    void delayedEnable(LiveViewCallback cb);
    void delayedDisable(LiveViewCallback cb);
    String getDefaultMessage();
    String getPrivacy();
    String getDescription();
    String getTitle();
    String getPosterUrl();
    String getSynopsis();
    String getTagline();
    String getCoverUrl();
    String getQuality();
    String getStreamKey();
    String getPrivacyLevel();
    String getResolution();
    /**
     * In BroadcastControllerImpl both finish methods end the activity with result code 123, told
     * apart by the result extra.
     */
    void finishWithLiveview(Activity a, boolean successful);
    void finishWithSuccess(Activity a, int status);
    void notifyEvent(int event);
    void notifyStatus(int status);
    void setDefaultMessage(String message);
    void openTitleSetting(Fragment fragment);
    void openTitleSettingAlt(Fragment fragment);
    void openTitleSettingAlt2(Fragment fragment);
    void openDescriptionSetting(Fragment fragment);
    void openPrivacySetting(Fragment fragment);
    void openPrivacySettingAlt(Fragment fragment);
    void setDescription(String desc);
    void bindSdkListener(PacketBuffer packetBuffer, int channel);
    void unbindSdkListener(PacketBuffer packetBuffer, int channel);
    String getUserName();
    String getUserEmail();
    void delayedConfirm(LiveViewCallback cb);
    String getTagC();
    String getTagB();
    String getTagA();
    void setTagA(String value);
    void setTagB(String value);
    void onPermissionsResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
