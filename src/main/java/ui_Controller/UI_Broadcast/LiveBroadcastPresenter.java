/*
 * Connects the live-broadcast pages to the broadcast SDK. Each action method stores the caller's
 * LiveViewCallback as the one current listener and starts an SDK or camera request; the callbacks
 * built here report back later through whatever listener is current then. Two BroadcastInfo
 * records in AppState carry state across pages: the tag record is seeded from the Facebook login
 * and feeds startFacebookLive, and the extra record is seeded from the Google account and feeds
 * createYouTubeEvent. In CameraSession mode 0 a created broadcast is only recorded; other modes
 * stream through the SDK's FFmpeg pipeline.
 */
package ui_Controller.UI_Broadcast;

import app.ability.AbilityInterface;
import app.ability.Protocol;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cytaren.abilitybroadcastsdk.manager.BroadcastManager;
import com.cytaren.abilitybroadcastsdk.api.callback.MessageCallback;
import com.cytaren.abilitybroadcastsdk.api.callback.listener.ControlListener;
import com.cytaren.abilitybroadcastsdk.api.callback.listener.ToggleListener;
import com.cytaren.abilitybroadcastsdk.api.callback.listener.FileReadyListener;
import com.cytaren.abilitybroadcastsdk.api.config.StreamConfig;
import com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg.FfmpegConfig;
import com.cytaren.abilitybroadcastsdk.util.PacketBuffer;
import com.medion.panorama360.R;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.network.PingChecker;
import ui_Controller.UI_Broadcast.model.BroadcastInfo;
import ui_Controller.UI_LiveBroadcastSetting.UI_LiveBroadcastPrivacySettingController;
import ui_Controller.UI_LiveBroadcastSetting.UI_LiveBroadcastTitleDesSettingController;
import ui_Controller.UI_LiveBroadcastSetting.labels.OptionLabels;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.UI_LiveView.callbacks.ModeSwitchTask;
import ui_Controller.settings.AppState;
import ui_Controller.settings.CameraSession;

class LiveBroadcastPresenter implements BroadcastService {

    private BroadcastManager broadcastSdk;

    /**
     * Cast to Activity for UI-thread posts, Google account calls and the ping task, so it must be
     * an Activity.
     */
    private Context context;

    /**
     * Passed as the FFmpeg stream header in startStreaming; its 22 bytes (4 + 10 + 4 + 4) match
     * the length given there to setHeaderLength.
     */
    private static byte[] h264ParamSets = {
            // H.264 SPS and PPS NAL units, each after a start code
            0x00, 0x00, 0x00, 0x01,
            0x67, 0x64, 0x00, 0x28, (byte) 0xac, (byte) 0xb4, 0x02, (byte) 0xd0, 0x2d, (byte) 0xc8,
            0x00, 0x00, 0x00, 0x01,
            0x68, (byte) 0xce, 0x38, (byte) 0xb0
    };

    /**
     * Set true as soon as enableLiveView sends its request, and false when updateLiveViewState
     * completes; isMuted returns it.
     */
    private boolean liveViewEnabled = false;

    /**
     * Set true when a mode-0 broadcast is created or the FFmpeg stream reports its state. Cleared
     * when a new broadcast is scheduled, on stop and on failure. isAutoStart returns it.
     */
    private boolean broadcasting = false;

    /**
     * The only target for every result: each public action overwrites it, so an SDK result that
     * arrives late goes to whichever page called last.
     */
    private LiveViewCallback listener;

    /**
     * Time in milliseconds of the first failed FFmpeg status in the current run of failures, or -1
     * while no loss is being timed.
     */
    private long lastSignalLossTime = -1;

    /**
     * The SDK is started with the account and broadcast callbacks and Facebook is initialised
     * before initDataHolders runs, so the account queries there run against a started SDK.
     */
    LiveBroadcastPresenter(Context c) {
        this.context = c;
        broadcastSdk = new BroadcastManager(context);
        broadcastSdk.startSdk(createAccountCallback(), createBroadcastCallback(), context);
        broadcastSdk.initFacebook(createLiveVideoCallback());
        initDataHolders();
    }

    /**
     * Creates each AppState record only while it is still null, so a later presenter reuses the
     * records and whatever the pages wrote into them. Without Facebook publish permission or a
     * Google account, a record holds only the name the SDK returned, and its other fields keep the
     * values BroadcastInfo starts with.
     */
    private void initDataHolders() {
        /** initialize user info **/
        if (AppState.getInstance().getTag() == null) {
            BroadcastInfo info = new BroadcastInfo(broadcastSdk.getFacebookUserName());
            if (broadcastSdk.hasFacebookPublishPermission()) {
                info.setPrivacyIndex(0);
                info.setAvatarUri(broadcastSdk.getFacebookUri());
                info.setUserEmail(broadcastSdk.getFacebookUserEmail());
                info.setAccountName("");
                info.setAccountEmail("");
                info.setLiveStatus(0);
            }
            AppState.getInstance().setTag(info);
        }
        if (AppState.getInstance().getExtra() == null) {
            /** initialize broadcast info **/
            BroadcastInfo info = new BroadcastInfo(broadcastSdk.loadGoogleAccount());
            if (broadcastSdk.hasGoogleAccount()) {
                info.setPrivacyIndex(0);
                // Resolution is fixed here from the camera mode at construction time, and
                // onFileReady sets it again; scheduleCheckA sends the stored value, not the
                // current mode.
                info.setResolution(getVideoResolution());
                info.setAvatarUri(broadcastSdk.getGoogleAvatarUri((Activity) context));
                info.setUserName(broadcastSdk.chooseGoogleAccount((Activity) context));
                info.setUserEmail(broadcastSdk.requestGoogleToken((Activity) context));
                info.setAccountName("");
                info.setAccountEmail("");
                info.setLiveStatus(0);
            }
            AppState.getInstance().setExtra(info);
        }
    }

    /**
     * Ends the activity with result code 123. It adds result=false and the enableLiveview flag to
     * the activity's own launching intent, which is returned as the result data.
     */
    @Override
    public void finishWithLiveview(Activity activity, boolean enabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        bundle.putBoolean("enableLiveview", enabled);
        activity.getIntent().putExtras(bundle);
        activity.setResult(123, activity.getIntent());
        activity.finish();
    }

    /**
     * Calls onStart on the callback, then checks reachability on a new thread with platform 0.
     * PingCheckRunnable later posts true or false to the current listener on the UI thread.
     */
    @Override
    public void delayedConfirm(LiveViewCallback callback) {
        setListener(callback);
        getListener().onStart();
        PingCheckRunnable checkTask = new PingCheckRunnable((Activity) context, 0);
        new Thread(checkTask).start();
    }

    /**
     * Returns whether the SDK holds a Google account; the same check gates the Google fields in
     * initDataHolders and the label in getPrivacyLevel.
     */
    @Override
    public boolean isBluetoothEnabled() {
        return broadcastSdk.hasGoogleAccount();
    }

    /**
     * Returns whether the SDK holds Facebook publish permission, the same check that gates
     * getPrivacy and getCoverUrl.
     */
    @Override
    public boolean isLocationEnabled() {
        return broadcastSdk.hasFacebookPublishPermission();
    }

    /**
     * Only stores the callback and hands the fragment to the SDK; nothing is reported from here.
     */
    @Override
    public void requestLocationSettings(Fragment fragment, LiveViewCallback callback) {
        setListener(callback);
        broadcastSdk.attachFacebookFragment(fragment);
    }

    /**
     * Without READ_CONTACTS the fragment is asked for it with request code 999 and nothing is
     * attached. onPermissionsResult calls back into this method once the permission is granted,
     * and the check then passes.
     */
    @Override
    public void requestBluetoothSettings(Fragment fragment, LiveViewCallback callback) {
        setListener(callback);
        if (checkContactsPermission(fragment)) {
            broadcastSdk.attachFragment(fragment);
        }
    }

    /**
     * Stores the callback and logs out of Facebook; this method itself reports nothing.
     */
    @Override
    public void delayedCancel(LiveViewCallback callback) {
        setListener(callback);
        broadcastSdk.logoutFacebook();
    }

    /**
     * Stores the callback and signs out of Google with the given activity; this method itself
     * reports nothing.
     */
    @Override
    public void attachCallback(Activity activity, LiveViewCallback callback) {
        setListener(callback);
        broadcastSdk.signOutGoogle(activity);
    }

    /**
     * Forwards every result to both the Facebook and the Google handler, in that order, without
     * filtering by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("AAAAA", "handleActivityResult: " + requestCode);
        broadcastSdk.onFacebookActivityResult(requestCode, resultCode, data);
        broadcastSdk.onGoogleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only request code 999, the one checkContactsPermission uses, is handled; other codes are
     * ignored. Each granted entry retries requestBluetoothSettings with the current listener.
     */
    @Override
    public void onPermissionsResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 999:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        requestBluetoothSettings(fragment, getListener());
                    }
                }
                break;
        }
    }

    /**
     * Clears broadcasting before creating the YouTube event, so isAutoStart stays false until
     * onMessage reports the created broadcast.
     */
    @Override
    public void scheduleCheckA(final LiveViewCallback callback) {
        setListener(callback);
        broadcasting = false;

        // The fields set by setTagA, setTagB and notifyEvent are read here. They supply the stream
        // URL, the key and the retry count, and the resolution set at login.
        StreamConfig config = new StreamConfig();
        config.setStreamUrl(((BroadcastInfo) AppState.getInstance().getExtra()).getAccountName());
        config.setStreamKey(((BroadcastInfo) AppState.getInstance().getExtra()).getAccountEmail());
        config.setRetryCount(((BroadcastInfo) AppState.getInstance().getExtra()).getPrivacyIndex());
        config.setResolution(((BroadcastInfo) AppState.getInstance().getExtra()).getResolution());
        broadcastSdk.createYouTubeEvent(config);
    }

    /**
     * Same steps as scheduleCheckA, but it reads the tag record, which setDefaultMessage,
     * setDescription and notifyStatus fill, and sends no resolution. The result comes back through
     * the live-video callback.
     */
    @Override
    public void scheduleCheckB(LiveViewCallback callback) {
        setListener(callback);
        broadcasting = false;

        StreamConfig config = new StreamConfig();
        config.setStreamUrl(((BroadcastInfo) AppState.getInstance().getTag()).getAccountName());
        config.setStreamKey(((BroadcastInfo) AppState.getInstance().getTag()).getAccountEmail());
        config.setRetryCount(((BroadcastInfo) AppState.getInstance().getTag()).getPrivacyIndex());
        broadcastSdk.startFacebookLive(config);
    }

    /**
     * Stops the SDK broadcast, then turns the camera live view off; updateLiveViewState sends the
     * single onResult(true) for this stop.
     */
    @Override
    public void delayedDefault(LiveViewCallback callback) {
        Logger.log("LiveBroadcastMainFunction", "[Broadcast DBG] stopYoutubeBroadcast()", 0);
        setListener(callback);
        getListener().onStart();
        broadcastSdk.stopBroadcast();
        updateLiveViewState();
    }

    /**
     * Ends the YouTube event. Unlike delayedDefault, it leaves the live view as it is and reports
     * nothing itself.
     */
    @Override
    public void delayedRetry(LiveViewCallback callback) {
        Logger.log("LiveBroadcastMainFunction", "[Broadcast DBG] stopYoutubecameraBroadcast()", 0);
        setListener(callback);
        getListener().onStart();
        broadcastSdk.endYouTubeEvent();
    }

    /**
     * Stops the FFmpeg stream started by startStreaming, then turns the live view off the same way
     * delayedDefault does.
     */
    @Override
    public void delayedSkip(LiveViewCallback callback) {
        Logger.log("LiveBroadcastMainFunction", "[Broadcast DBG] stopFacebookBroadcast()", 0);
        setListener(callback);
        getListener().onStart();
        broadcastSdk.stopFfmpeg();
        updateLiveViewState();
    }

    /**************************************************************************************
     *
     *                          Activity data provider
     *
     * ************************************************************************************/
    @Override
    public boolean isAutoStart() {
        return this.broadcasting;
    }

    @Override
    public boolean isMuted() {
        return this.liveViewEnabled;
    }

    /**
     * Passes the buffer and write index straight to the SDK as a video frame; unbindSdkListener
     * does the same for an audio frame.
     */
    @Override
    public void bindSdkListener(PacketBuffer pb, int writeIndex) {
        broadcastSdk.sendVideoFrame(pb, writeIndex);
    }

    @Override
    public void unbindSdkListener(PacketBuffer pb, int writeIndex) {
        broadcastSdk.sendAudioFrame(pb, writeIndex);
    }

    /**
     * Each open*Setting method puts its request code both in the intent extra and in
     * startActivityForResult, so the opened page knows which field it edits and its result comes
     * back to the fragment under the same code. Codes 4096 to 4099 open the title/description
     * page; 4100 and 4101 open the privacy page.
     */
    @Override
    public void openDescriptionSetting(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastTitleDesSettingController.class);
        intent.putExtra("requestCode", 4099);
        fragment.startActivityForResult(intent, 4099);
    }

    @Override
    public void openPrivacySetting(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastPrivacySettingController.class);
        intent.putExtra("requestCode", 4101);
        fragment.startActivityForResult(intent, 4101);
    }

    @Override
    public void openTitleSettingAlt(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastTitleDesSettingController.class);
        intent.putExtra("requestCode", 4096);
        fragment.startActivityForResult(intent, 4096);
    }

    @Override
    public void openTitleSettingAlt2(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastTitleDesSettingController.class);
        intent.putExtra("requestCode", 4097);
        fragment.startActivityForResult(intent, 4097);
    }

    @Override
    public void openPrivacySettingAlt(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastPrivacySettingController.class);
        intent.putExtra("requestCode", 4100);
        fragment.startActivityForResult(intent, 4100);
    }

    @Override
    public void openTitleSetting(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UI_LiveBroadcastTitleDesSettingController.class);
        intent.putExtra("requestCode", 4098);
        fragment.startActivityForResult(intent, 4098);
    }

    /**
     * Returns result=true and the platform number with the same result code, 123, as
     * finishWithLiveview.
     */
    @Override
    public void finishWithSuccess(Activity activity, int platform) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", true);
        bundle.putInt("platform", platform);
        activity.getIntent().putExtras(bundle);
        activity.setResult(123, activity.getIntent());
        activity.finish();
    }

    /**
     * Turns the live view on; because true is passed, enableLiveView reports true to this callback
     * when the camera answers.
     */
    @Override
    public void delayedDisable(LiveViewCallback callback) {
        setListener(callback);
        enableLiveView(true);
    }

    /**
     * Turns the live view on without waiting for the camera's answer and starts streaming at once.
     * Because false is passed, enableLiveView reports nothing.
     */
    @Override
    public void delayedEnable(LiveViewCallback callback) {
        setListener(callback);
        enableLiveView(false);
        broadcastSdk.startStreamingNow();
    }

    /**
     * Starts streaming without touching the live view or reporting anything itself.
     */
    @Override
    public void delayedNoop(LiveViewCallback callback) {
        setListener(callback);
        broadcastSdk.startStreamingNow();
    }

    /**************************************************************************************
     *
     *                                  callback handler
     *
     * ************************************************************************************/
    private ToggleListener createStatusCallback() {
        return new ToggleListener() {

            // Records the stream state, restarts signal-loss timing and reports the result on the
            // UI thread.
            @Override
            public void onEnabled(final boolean result) {
                broadcasting = result;
                lastSignalLossTime = -1;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onResult(result);
                    }
                });
            }

            // Only clears the flag; the page is not told.
            @Override
            public void onDisabled(boolean result) {
                broadcasting = false;
            }

            // Debounces signal loss: a failed status starts the timer, a success clears it, and
            // the event is posted only when a failure arrives more than 5000 ms after the first
            // one. Example: failures at 1000, 4000 and 6001 ms post EventMessage(9473) at 6001
            // (6001 − 1000 = 5001) and reset the timer, while a success at 4000 would have reset
            // it instead. Loss is measured only when a status arrives.
            @Override
            public void onEnabledWithCode(boolean result, int id) {
                if (result) {
                    lastSignalLossTime = -1;
                } else {
                    if (lastSignalLossTime == -1) {
                        lastSignalLossTime = System.currentTimeMillis();
                    }
                    // signal lost for more than five seconds
                    if (System.currentTimeMillis() - lastSignalLossTime > 5000) {
                        lastSignalLossTime = -1;
                        EventBusHelper.post(new EventMessage(9473));
                    }
                }
            }

            @Override
            public void onDisabledWithCode(boolean result, int id) {

            }
        };
    }

    /**
     * Receives the SDK's Facebook results and writes them into the tag record.
     */
    private MessageCallback createLiveVideoCallback() {
        return new MessageCallback() {
            @Override
            public void onUserInfo(int code, String key, String url) {
                // Only code 0 fills the tag record, clearing its message and description slots,
                // and reports true; other codes change nothing and report nothing.
                if (code == 0) {
                    ((BroadcastInfo) AppState.getInstance().getTag()).setUserName(key);
                    ((BroadcastInfo) AppState.getInstance().getTag()).setUserEmail(url);
                    ((BroadcastInfo) AppState.getInstance().getTag()).setPrivacyIndex(0);
                    ((BroadcastInfo) AppState.getInstance().getTag()).setAvatarUri(broadcastSdk.getFacebookUri());
                    ((BroadcastInfo) AppState.getInstance().getTag()).setAccountName("");
                    ((BroadcastInfo) AppState.getInstance().getTag()).setAccountEmail("");

                    getListener().onResult(true);
                }
            }

            // On code 0 in mode 0, the video value becomes the AppState label that getTagC
            // returns, and true is reported. In other modes it is the FFmpeg output path, and the
            // result comes later from the status callback. Non-zero codes report false.
            @Override
            public void onLiveCreated(int code, String video, String url) {
                Log.e("AAAAA", "onLiveVideoCreatedSuccess " + video);
                if (code == 0) {
                    if (CameraSession.getInstance().getMode() == 0) {
                        AppState.getInstance().setLabel(video);
                        broadcasting = true;
                       getListener().onResult(broadcasting);
                    } else {
                        startStreaming(video);
                    }
                } else {
                    broadcasting = false;
                    getListener().onResult(broadcasting);
                }
            }

            // Clears the tag record and reports true, whatever the status value.
            @Override
            public void onStatus(int status) {
                ((BroadcastInfo) AppState.getInstance().getTag()).reset();

                getListener().onResult(true);
            }

            // Stores the live URL that getTagA returns; nothing is reported.
            @Override
            public void onPermalink(String url) {
                ((BroadcastInfo) AppState.getInstance().getTag()).setLiveUrl(url);
            }

            // A failed or timed-out live video creation ends the wait of step 4.
            @Override
            public void onCreateFailed(int status) {
                broadcasting = false;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onResult(false);
                    }
                });
            }
        };
    }

    /**
     * Handles the Google account login by filling or resetting the extra record.
     */
    private FileReadyListener createAccountCallback() {
        return new FileReadyListener() {
            @Override
            public void onFileReady(int type, String name, String email, Uri path) {
                Log.e("AAAAA", "onAccountLogin: " + name);
                ((BroadcastInfo) AppState.getInstance().getExtra()).setUserName(name);
                ((BroadcastInfo) AppState.getInstance().getExtra()).setUserEmail(email);
                ((BroadcastInfo) AppState.getInstance().getExtra()).setAvatarUri(path);
                ((BroadcastInfo) AppState.getInstance().getExtra()).setPrivacyIndex(0);
                ((BroadcastInfo) AppState.getInstance().getExtra()).setResolution(getVideoResolution());
                ((BroadcastInfo) AppState.getInstance().getExtra()).setAccountName("");
                ((BroadcastInfo) AppState.getInstance().getExtra()).setAccountEmail("");

                // Both login paths report null rather than a boolean. On success this happens
                // before the SDK is asked to start the YouTube stream.
                getListener().onResult(null);
                broadcastSdk.startYouTubeStream();
            }

            // Any code clears the extra record; the value itself is not inspected.
            @Override
            public void onCode(int code) {
                ((BroadcastInfo) AppState.getInstance().getExtra()).reset();

                getListener().onResult(null);
            }
        };
    }

    /**
     * Receives the SDK's YouTube broadcast results and updates the extra record.
     */
    private ControlListener createBroadcastCallback() {

        return new ControlListener() {
            @Override
            public void onMute(boolean result) {
                Log.e("AAAAA ", "onBroadcastPermissionChecked:" + result);

            }

            // Reports true without posting to the UI thread, unlike the failure paths in this
            // callback.
            @Override
            public void onStart() {
                getListener().onResult(true);
            }

            // Stores the URL in the extra record for getTagB, then branches on camera mode the
            // same way onLiveCreated does.
            @Override
            public void onMessage(String video, String url) {
                Log.e("AAAAA ", "onBroadcastCreatedSuccess:" + video + " " + url);
                ((BroadcastInfo) AppState.getInstance().getExtra()).setLiveUrl(url);
                if (CameraSession.getInstance().getMode() == 0) {
                    AppState.getInstance().setLabel(video);
                    broadcasting = true;
                    getListener().onResult(broadcasting);
                } else {
                    startStreaming(video);
                }
            }

            @Override
            public void onState(int state) {

            }

            @Override
            public void onCode(int code) {

            }

            @Override
            public void onStop() {
                // The YouTube event has ended: the stop the page asked for is done.
                getListener().onResult(true);
            }

            // Treats this report as a failed start: the page gets false, is then detached, and the
            // broadcast and live view are both torn down.
            @Override
            public void onBitrate(final int rate) {
                // Reported on the UI thread, as the other results are, since the page shows a
                // dialog for it.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("AAAAA ", "onBroadcastStartError:" + rate + " " + CameraSession.getInstance().getMode());
                        getListener().onResult(false);
                        // The clean-up below reports to no page, so the failure stands.
                        setListener(new LiveViewCallback() { });
                        updateLiveViewState();

                        // Mode 0 ends the YouTube event through delayedRetry. Other modes go
                        // through delayedDefault, which stops the SDK broadcast and runs
                        // updateLiveViewState a second time. Both pass the empty callback back in,
                        // so their onStart and onResult calls reach no page.
                        if (CameraSession.getInstance().getMode() == 0) {
                            delayedRetry(getListener());
                        } else {
                            delayedDefault(getListener());
                        }
                    }
                });
            }

            // Treated as a failure: clears broadcasting and reports false on the UI thread.
            @Override
            public void onProgress(int progress) {
                broadcasting = false;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onResult(false);
                    }
                });
            }

            @Override
            public void onError(int error) {

            }
        };
    }

    /**************************************************************************************
     *
     *                                  helper method
     *
     * ************************************************************************************/
    private LiveViewCallback getListener() {
        return listener;
    }

    private void setListener(LiveViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns true only if READ_CONTACTS is already held. Otherwise it requests the permission
     * with code 999, which onPermissionsResult matches, and returns false.
     */
    private boolean checkContactsPermission(@NonNull Fragment fragment) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 999);
            return false;
        }
        return true;
    }

    /**
     * Streams to the key as output path at 1440×720, 30 fps, 48000 Hz audio and video bitrate
     * 6291456 (6 × 1048576), with the 22-byte header. Its running state comes back through
     * createStatusCallback.
     */
    private void startStreaming(String key) {
        FfmpegConfig ffmpegConfig = new FfmpegConfig();
        ffmpegConfig.setAudioSampleRate(48000);
        ffmpegConfig.setHeight(720);
        ffmpegConfig.setWidth(1440);
        ffmpegConfig.setHeader(h264ParamSets);
        ffmpegConfig.setHeaderLength(22);
        ffmpegConfig.setVideoBitrate(6291456);
        ffmpegConfig.setFrameRate(30);
        ffmpegConfig.setKeyFrameInterval(15);
        ffmpegConfig.setOutputPath(key);

        broadcastSdk.startFfmpeg(createStatusCallback(), ffmpegConfig);
    }

    /**
     * Marks the live view on before sending EnableSpecificLiveView, so isMuted is already true
     * while the request (response id 13831) runs. The noop argument only decides whether the
     * current listener receives true when the answer arrives.
     */
    private void enableLiveView(final boolean noop) {
        liveViewEnabled = true;
        Protocol.EnableSpecificLiveView request = new Protocol.EnableSpecificLiveView();

        new ModeSwitchTask.ModeSwitchTaskBuilder().setRequest(request).setResponseId(13831).setCallback(new LiveViewCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Object o) {
                Log.e("AAAAAA", "enableSpecificLiveView onProgressComplete");
                liveViewEnabled = true;
                if (noop) {
                    getListener().onResult(true);
                }
            }
        }).build().execute();
    }

    /**
     * Turns the live view off and reports onResult(true) once. When Wi-Fi or WFD is connected,
     * this happens after the DisableSpecificLiveView answer (response id 13832); otherwise it
     * happens at once, without a request.
     */
    private void updateLiveViewState() {
        if (AbilityInterface.getInstance().isWifiOrWfdConnected()) {
            Protocol.DisableSpecificLiveView request = new Protocol.DisableSpecificLiveView();

            new ModeSwitchTask.ModeSwitchTaskBuilder().setRequest(request).setResponseId(13832).setCallback(new LiveViewCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object o) {
                    Log.e("AAAAAA", "disableSpecificLiveView onProgressComplete");
                    liveViewEnabled = false;
                    getListener().onResult(true);
                }
            }).build().execute();

        } else {
            liveViewEnabled = false;
            getListener().onResult(true);
        }
    }

    /**
     * Mode 0 maps to "2160p" and every other mode to "720p"; the value is stored in the extra
     * record at construction and at login.
     */
    public String getVideoResolution() {
        if (CameraSession.getInstance().getMode() == 0) {
            return "2160p";
        } else {
            return "720p";
        }
    }

    /**************************************************************************************
     *
     *                          interface method
     *
     * ************************************************************************************/
    @Override
    public String getUserName() {
        // getDefaultMessage/setDefaultMessage and getDescription/setDescription use the tag
        // record's account-name and account-email slots, and getTagline/setTagA and
        // getSynopsis/setTagB use the extra record's. The same slots are sent as stream URL and
        // key by scheduleCheckB and scheduleCheckA.
        return ((BroadcastInfo) AppState.getInstance().getTag()).getUserName();
    }

    @Override
    public String getUserEmail() {
        return ((BroadcastInfo) AppState.getInstance().getTag()).getUserEmail();
    }

    @Override
    public String getDefaultMessage() {
        return ((BroadcastInfo) AppState.getInstance().getTag()).getAccountName();
    }

    @Override
    public String getPrivacy() {
        OptionLabels optionLabels = new OptionLabels();
        if (broadcastSdk.hasFacebookPublishPermission()) {
            // The tag record's privacy index selects a string resource id from the extended label
            // list; it stays 0 until notifyStatus changes it.
            return context.getResources().getString((int) optionLabels.getExtendedLabels().get(((BroadcastInfo) AppState.getInstance().getTag()).getPrivacyIndex()));
        } else {
            return "";
        }
    }

    @Override
    public String getCoverUrl() {
        if (broadcastSdk.hasFacebookPublishPermission()) {
            return ((BroadcastInfo) AppState.getInstance().getTag()).getAvatarUri().toString();
        } else {
            return "";
        }
    }

    @Override
    public String getDescription() {
        return ((BroadcastInfo) AppState.getInstance().getTag()).getAccountEmail();
    }

    @Override
    public String getQuality() {
        // Always the same string resource, the one getResolution returns outside mode 0.
        return context.getString(R.string.broadcast_08_03);
    }

    @Override
    public String getPosterUrl() {
        // Returns null, not an empty string, when the extra record has no avatar.
        if (((BroadcastInfo) AppState.getInstance().getExtra()).getAvatarUri() != null) {
            return ((BroadcastInfo) AppState.getInstance().getExtra()).getAvatarUri().toString();
        } else {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return ((BroadcastInfo) AppState.getInstance().getExtra()).getUserName();
    }

    @Override
    public String getStreamKey() {
        return ((BroadcastInfo) AppState.getInstance().getExtra()).getUserEmail();
    }

    @Override
    public String getTagline() {
        return ((BroadcastInfo) AppState.getInstance().getExtra()).getAccountName();
    }

    @Override
    public String getPrivacyLevel() {
        OptionLabels optionLabels = new OptionLabels();
        if (broadcastSdk.hasGoogleAccount()) {
            // Same lookup as getPrivacy, but it uses the basic label list and the extra record's
            // index, which notifyEvent sets.
            return context.getResources().getString((int) optionLabels.getBasicLabels().get(((BroadcastInfo) AppState.getInstance().getExtra()).getPrivacyIndex()));
        } else {
            return "";
        }
    }

    @Override
    public String getSynopsis() {
        return ((BroadcastInfo) AppState.getInstance().getExtra()).getAccountEmail();
    }

    @Override
    public String getResolution() {
        if (CameraSession.getInstance().getMode() == 0) {
            return context.getString(R.string.broadcast_08_01);
        } else {
            return context.getString(R.string.broadcast_08_03);
        }
    }

    @Override
    public void setDefaultMessage(String msg) {

        ((BroadcastInfo) AppState.getInstance().getTag()).setAccountName(msg);
    }

    /**
     * Sets the tag record's privacy index, which getPrivacy reads and scheduleCheckB sends.
     */
    @Override
    public void notifyStatus(int status) {
        ((BroadcastInfo) AppState.getInstance().getTag()).setPrivacyIndex(status);
    }

    @Override
    public void setDescription(String des) {
        ((BroadcastInfo) AppState.getInstance().getTag()).setAccountEmail(des);
    }

    @Override
    public void setTagA(String msg) {
        ((BroadcastInfo) AppState.getInstance().getExtra()).setAccountName(msg);
    }

    @Override
    public void notifyEvent(int status) {
        ((BroadcastInfo) AppState.getInstance().getExtra()).setPrivacyIndex(status);
    }

    @Override
    public void setTagB(String des) {
        ((BroadcastInfo) AppState.getInstance().getExtra()).setAccountEmail(des);
    }

    /**
     * This live URL comes from onPermalink; getTagB's comes from onMessage, and getTagC's label
     * comes from a mode-0 creation.
     */
    @Override
    public String getTagA() {
        return ((BroadcastInfo) AppState.getInstance().getTag()).getLiveUrl();
    }

    @Override
    public String getTagB() {
        return ((BroadcastInfo) AppState.getInstance().getExtra()).getLiveUrl();
    }

    @Override
    public String getTagC() {
        return AppState.getInstance().getLabel();
    }

    /**
     * Checks the network on a background thread and reports the result on the UI thread.
     */
    private class PingCheckRunnable implements Runnable {

        /**
         * Passed to ping, whose time is only logged; its one caller, delayedConfirm, passes 0.
         */
        private int platform;

        /**
         * Used for the reachability check and the ping; the UI-thread posts go through the outer
         * context instead.
         */
        private Activity activity;

        private PingCheckRunnable(Activity activity, int platform) {
            this.activity = activity;
            this.platform = platform;
        }

        @Override
        public void run() {

            // Only reachability decides the result; the measured ping time has no effect on it.
            if (PingChecker.isReachable(activity)) {
                Log.e("CheckPingTimeRunnable", "Time: " + PingChecker.getInstance(activity).ping(platform));
                {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getListener().onResult(true);
                        }
                    });
                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onResult(false);
                    }
                });
            }


        }
    }
}
