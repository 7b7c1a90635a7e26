/*
 * Connects the app's listeners to the Google account helper and to the YouTubeManager,
 * FfmpegStreamer and FacebookLiveManager singletons. Public calls become numeric commands or
 * MessageWrapper messages sent to those singletons. Each setup method (startSdk, startFfmpeg,
 * initFacebook) installs an internal adapter callback on its singleton and stores the app's
 * listener in a field. The adapters log, save account data in SharedPreferences named after the
 * package, and pass results on to the stored listeners. Shared state lives in a BroadcastSession,
 * so startSdk must run before the Google methods, and initFacebook must run before a non-202
 * activity result arrives.
 */
package com.cytaren.abilitybroadcastsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.cytaren.abilitybroadcastsdk.api.callback.FileCallback;
import com.cytaren.abilitybroadcastsdk.api.callback.MessageCallback;
import com.cytaren.abilitybroadcastsdk.api.callback.ProgressCallback;
import com.cytaren.abilitybroadcastsdk.api.callback.StateCallback;
import com.cytaren.abilitybroadcastsdk.api.callback.listener.ControlListener;
import com.cytaren.abilitybroadcastsdk.api.callback.listener.EventMarker;
import com.cytaren.abilitybroadcastsdk.api.callback.listener.ToggleListener;
import com.cytaren.abilitybroadcastsdk.api.callback.listener.FileReadyListener;
import com.cytaren.abilitybroadcastsdk.api.config.StreamConfig;
import com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg.FfmpegConfig;
import com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg.FfmpegStreamer;
import com.cytaren.abilitybroadcastsdk.ThirdParty.google.GoogleAccountHelper;
import com.cytaren.abilitybroadcastsdk.ThirdParty.youtube.YouTubeManager;
import com.cytaren.abilitybroadcastsdk.ThirdParty.facebook.FacebookLiveManager;
import com.cytaren.abilitybroadcastsdk.util.MessageWrapper;
import com.cytaren.abilitybroadcastsdk.util.PacketBuffer;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class BroadcastManager {
    /**
     * App listeners stored by the setup methods; the adapters call them without null checks, so
     * each must be set before its adapter can fire.
     */
    private FileReadyListener accountListener = null;
    private ControlListener youtubeListener = null;
    private ToggleListener ffmpegListener = null;
    private EventMarker googleListener = null;
    private MessageCallback facebookListener = null;
    private int lastEventCode = -1;
    private int lastResult = -1;
    /**
     * Holds the context, the Google helper and the Facebook CallbackManager that the methods below
     * read back.
     */
    private BroadcastSession session;

    /**
     * The context given here is the only one used for the package name and SharedPreferences
     * throughout the class.
     */
    public BroadcastManager(Context currentActivity) {
        session = new BroadcastSession();
        session.setContext(currentActivity);
    }

    /**
     * Writes at error priority when level is 5 or lower; every call in this class passes 0 or 3,
     * so every message is written.
     */
    private void log(String message, int level) {
        String TAG = "AbilityBroadcastManager";
        if (level <= 5)
            Log.e(TAG, message);
    }

    /**
     * Each call creates a new GoogleAccountHelper and replaces any earlier one in the session; the
     * adapters are installed on the helper and the YouTube singleton before the app listeners are
     * stored.
     */
    public void startSdk(FileReadyListener listener, ControlListener controlListener, Context context) {
        session.setGoogleAccount(new GoogleAccountHelper(context));
        session.getGoogleAccount().setListener(createAccountListener()); //catch callbacks
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        YouTubeManager.getInstance().init((Activity) context);
        YouTubeManager.getInstance().setListener(createYouTubeListener()); //catch callbacks
        setAccountListener(listener);
        setYouTubeListener(controlListener);
    }

    /**
     * Depends on startSdk having created the helper; before that getGoogleAccount returns null.
     */
    public void attachFragment(Fragment context) {
        session.getGoogleAccount().attachFragment(context);
    }

    /**
     * Removes the saved GoogleAccount value first, so hasGoogleAccount returns false afterwards,
     * then clears the session name and signs out through the helper.
     */
    public void signOutGoogle(Activity context) {
        String googleAccountString = session.getContext().getPackageName();
        session.getContext().getSharedPreferences(googleAccountString, Context.MODE_PRIVATE)
                .edit()
                .remove("GoogleAccount")
                .apply();
        session.setAccountName( (String) null);
        session.getGoogleAccount().signOut(context);
    }

    public void onGoogleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 202 is passed to the Google helper only with RESULT_OK, so a cancelled 202
        // result is dropped; every other code goes to the Facebook CallbackManager, which exists
        // only after initFacebook.
        if (requestCode == 202) {
            if (resultCode == Activity.RESULT_OK) {
                session.getGoogleAccount().onActivityResult(requestCode, resultCode, data);
            }
        }else
            session.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    public void startYouTubeStream() {
        YouTubeManager.getInstance().sendCommand(4102);
    }

    /**
     * isAutoReconnect chooses the message: true builds a 4099 message carrying five config values,
     * false sends a bare 4097; the YouTube adapter has a case for each code.
     */
    public void createYouTubeEvent(StreamConfig config) {
        MessageWrapper wrapper;
        if (config.isAutoReconnect()) {
            wrapper=new MessageWrapper(4099);
            wrapper.putString("liveStreamTitle", config.getStreamUrl());
            wrapper.putString("liveStreamDescription", config.getStreamKey());
            wrapper.putString("liveStreamFormat", config.getResolution());
            wrapper.putString("liveStreamFrameRate", config.getErrorMessage());
            wrapper.putInt("liveStreamPrivacy", config.getRetryCount());
        } else
            wrapper=new MessageWrapper(4097);

        YouTubeManager.getInstance().sendMessage(wrapper.getMessage());
    }

    /**
     * Its result returns as 4100 in the YouTube adapter, which on success sends the follow-up 4105
     * command.
     */
    public void startStreamingNow() {
        YouTubeManager.getInstance().sendCommand(4100);
    }
    /**
     * Sends 4101 to YouTube and 8195 to FFmpeg; results come back as onStop/onCode and onDisabled
     * through the two adapters.
     */
    public void stopBroadcast() {
        YouTubeManager.getInstance().sendCommand(4101);
        FfmpegStreamer.getInstance().sendCommand(8195);
    }
    /**
     * Same YouTube command as stopBroadcast, but FFmpeg keeps running.
     */
    public void endYouTubeEvent() {
        YouTubeManager.getInstance().sendCommand(4101);
    }

    /**
     * The adapter, the config and the app listener are all in place before 8192 is sent, because
     * the result of 8192 is passed straight to ffmpegListener.onEnabled.
     */
    public void startFfmpeg(ToggleListener callback, FfmpegConfig config) {
        FfmpegStreamer.getInstance().setListener(createFfmpegListener());
        FfmpegStreamer.getInstance().configure(config);
        setFfmpegListener(callback);
        FfmpegStreamer.getInstance().sendCommand(8192);
    }

    /**
     * The frame is wrapped in a Holder; its write result returns as 8193 and is reported through
     * onEnabledWithCode.
     */
    public void sendVideoFrame(PacketBuffer videoFrame, int pts) {
        MessageWrapper streamWrapper=new MessageWrapper(8193);
        streamWrapper.putHolder("streamVideoData", new MessageWrapper.Holder(videoFrame));
        streamWrapper.putInt("streamVideoPts", pts);
        FfmpegStreamer.getInstance().sendMessage(streamWrapper.getMessage());
    }

    /**
     * Audio uses its own message code 8194, and its results are reported through
     * onDisabledWithCode rather than the video path.
     */
    public void sendAudioFrame(PacketBuffer audioFrame, int pts) {
        MessageWrapper streamWrapper=new MessageWrapper(8194);
        streamWrapper.putHolder("streamAudioData", new MessageWrapper.Holder(audioFrame));
        streamWrapper.putInt("streamAudioPts", pts);
        FfmpegStreamer.getInstance().sendMessage(streamWrapper.getMessage());
    }

    /**
     * Records whether the Facebook SDK is already initialized and creates the CallbackManager that
     * onGoogleActivityResult uses for non-202 request codes.
     */
    public void initFacebook(MessageCallback callback)  {
        session.setLoggedIn( FacebookSdk.isInitialized());
        session.setCallbackManager( CallbackManager.Factory.create());
        FacebookLiveManager.getInstance().setCallback(createFacebookListener());
        setFacebookListener(callback);
    }

    public void attachFacebookFragment(Fragment fragment) {
        FacebookLiveManager.getInstance().login(fragment);
    }

    public void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookLiveManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only FacebookUserName is removed; FacebookUserEmail stays stored, so getFacebookUserEmail
     * still returns the last saved value.
     */
    public void logoutFacebook() {
        String facebookUserString = session.getContext().getPackageName();
        session.getContext().getSharedPreferences(facebookUserString, Context.MODE_PRIVATE)
                .edit()
                .remove("FacebookUserName")
                .apply();
        FacebookLiveManager.getInstance().logout();
    }

    /**
     * Only the stream key and the retry count from the config are passed to the Facebook live
     * call.
     */
    public void startFacebookLive(StreamConfig config) {
        FacebookLiveManager.getInstance().createLiveVideo(config.getStreamKey(), config.getRetryCount());
    }

    /**
     * Its result returns as 8195 in the FFmpeg adapter and is reported as onDisabled(result == 0).
     */
    public void stopFfmpeg() {
        FfmpegStreamer.getInstance().sendCommand(8195);
    }

    public Uri getFacebookUri(){
        return FacebookLiveManager.getInstance().getProfilePicture();
    }

    /**
     * Goes through loadGoogleAccount, so a true answer also pushes the helper's credential into
     * YouTubeManager as a side effect.
     */
    public boolean hasGoogleAccount() {
        return !loadGoogleAccount().equals("");
    }

    /**
     * Needs a current Facebook access token whose permissions include both "email" and
     * "publish_video"; with no token it returns false.
     */
    public boolean hasFacebookPublishPermission() {
        return AccessToken.getCurrentAccessToken()!= null && AccessToken.getCurrentAccessToken().getPermissions().contains("email") &&
            AccessToken.getCurrentAccessToken().getPermissions().contains("publish_video");
    }

    /**
     * Reads the saved GoogleAccount value. When one is found, it sets that name on the helper and
     * hands the helper's credential to YouTubeManager, which needs startSdk to have run first.
     * Both branches log the same text.
     */
    public String loadGoogleAccount()
    {
        log("loadAccount", 3);
        String googleAccountString = session.getContext().getPackageName();
        String googleAccount = session.getContext().getSharedPreferences(
                googleAccountString, Context.MODE_PRIVATE).getString("GoogleAccount", "");
        if (googleAccount.equals("")) {
            log(" GoogleAccountName: " + googleAccount, 3);
        }
        else
        {
            log(" GoogleAccountName:" + googleAccount, 3);
            session.getGoogleAccount().setAccountName(googleAccount);
            YouTubeManager.getInstance().setCredential(session.getGoogleAccount().getCredential());
        }
        return googleAccount;
    }
    public String chooseGoogleAccount(Activity activity){ return session.getGoogleAccount().chooseAccount(activity);}

    public String requestGoogleToken(Activity activity){ return session.getGoogleAccount().requestToken(activity);}

    public Uri getGoogleAvatarUri(Activity activity){ return session.getGoogleAccount().getAvatarUri(activity);}

    /**
     * Returns the name that the Facebook adapter saved after a successful onUserInfo, or the empty
     * default when none was saved.
     */
    public String getFacebookUserName() {
        return session.getContext().getSharedPreferences(
                session.getContext().getPackageName(), Context.MODE_PRIVATE).getString("FacebookUserName", "");
    }

    public String getFacebookUserEmail() {
        return session.getContext().getSharedPreferences(
                session.getContext().getPackageName(), Context.MODE_PRIVATE).getString("FacebookUserEmail", "");
    }

    /**
     * Adapter for the Google helper. A login result of 0 gives YouTubeManager the new credential.
     * For any result, it stores the name in the session, writes photoUrl under the GoogleAccount
     * key that loadGoogleAccount reads, and then forwards the event.
     */
    private FileCallback createAccountListener() {
        return new FileCallback() {
            @Override
            public void onFileReady(int result, String accountName, String photoUrl, Uri uri) {
                log("onAccountLogin() result: " + result, 3);
                log("accountName " + accountName, 3);
                if (result == 0)
                    YouTubeManager.getInstance().setCredential(session.getGoogleAccount().getCredential());
                session.setAccountName(accountName);
                String googleAccountName = session.getContext().getPackageName();
                SharedPreferences.Editor editor = session.getContext().getSharedPreferences(googleAccountName, Context.MODE_PRIVATE).edit();
                editor.putString("GoogleAccount", photoUrl);
                editor.apply();
                accountListener.onFileReady(result, accountName, photoUrl, uri);
            }

            @Override
            public void onCode(int result) {
                log("onAccountLogout() result: " + result, 3);
                accountListener.onCode(result);
            }

        };
    }

    /**
     * Turns YouTube (message, result) pairs into ControlListener calls, with result 0 meaning
     * success. Codes 4096, 4097 and 4098 are only logged. Codes with no case are ignored.
     */
    private StateCallback createYouTubeListener() {

        return new StateCallback() {
            @Override
            public void onResult(int msg, int result) {
                switch(msg) {
                    case 4096:
                        if (result == 0)
                            log("MSG_YOUTUBE_INIT YouTubeManager.RESULT_SUCCESS", 3);
                        else
                            log("MSG_YOUTUBE_INIT result: " + result, 3);
                        break;
                    case 4097:
                        if (result == 0)
                            log("MSG_YOUTUBE_CREATE_EVENT YouTubeManager.RESULT_SUCCESS", 3);
                        else
                            log("MSG_YOUTUBE_CREATE_EVENT result: " + result, 3);
                        break;
                    case 4098:
                        if (result == 0)
                            log("MSG_YOUTUBE_CREATE_STREAMING_NOW_EVENT YouTubeManager.RESULT_SUCCESS", 3);
                        else
                            log("MSG_YOUTUBE_CREATE_STREAMING_NOW_EVENT result: " + result, 3);
                        break;
                    case 4100:
                        // A successful 4100 does not notify the app; it sends 4105, and only a
                        // successful 4105 calls onStart. A failure at either step goes to
                        // onBitrate.
                        if (result == 0) {
                            YouTubeManager.getInstance().sendCommand(4105);
                        }
                        else {
                            youtubeListener.onBitrate(result);
                        }
                        break;
                    // Both 4104 and 4103 report success as onError, with argument 0 or 1 telling
                    // them apart, and failure as onState with the raw result.
                    case 4104:
                        if (result == 0)
                            youtubeListener.onError(0);
                        else
                            youtubeListener.onState(result);
                        break;
                    case 4103:
                        if (result == 0)
                            youtubeListener.onError(1);
                        else
                            youtubeListener.onState(result);
                        break;
                    // A successful 4099 is only logged; a failure is passed on as onProgress.
                    case 4099:
                        if (result == 0) {
                            log ("YouTubeManager.MSG_YOUTUBE_CREATE_360_EVENT SUCCESS", 3);
                        }
                        else {
                            youtubeListener.onProgress(result);
                        }
                        break;
                    case 4105:
                        if (result == 0) {
                            youtubeListener.onStart();
                        }
                        else {
                            youtubeListener.onBitrate(result);
                        }
                        break;
                    case 4101:
                        if (result == 0)
                            youtubeListener.onStop();
                        else
                            youtubeListener.onCode(result);
                        break;
                }
            }

            @Override
            public void onEventCreated(String url, String key) {
                if (url != null)
                    youtubeListener.onMessage(url, key);
                else
                    log("onEventCreated FAIL: onBroadcastStartError ", 3);
            }

            @Override
            public void onMute(boolean isMute) {
                youtubeListener.onMute(isMute);
            }
        };
    }

    /**
     * Adapter for Facebook. A successful onUserInfo forwards the data, then saves the name and
     * email under the package-named preferences. Any other result is forwarded as -1 and nothing
     * is saved. All other callbacks are passed through unchanged.
     */
    private MessageCallback createFacebookListener() {
        return new MessageCallback() {
            @Override
            public void onUserInfo(int result, String name, String email) {
                log("AAAA onAccountLogin " + name, 0);
                if (result == 0) {
                    facebookListener.onUserInfo(result, name, email);
                    String facebookUserString = session.getContext().getPackageName();
                    SharedPreferences.Editor editor = session.getContext().getSharedPreferences(facebookUserString, Context.MODE_PRIVATE).edit();
                    editor.putString("FacebookUserName", name);
                    editor.putString("FacebookUserEmail", email);
                    editor.apply();
                }
                else {
                    facebookListener.onUserInfo(-1, name, email);
                }
            }

            @Override
            public void onStatus(int result) {
                facebookListener.onStatus(result);
            }

            @Override
            public void onLiveCreated(int result, String videoId, String streamUrl) {
                facebookListener.onLiveCreated(result, videoId, streamUrl);
            }

            @Override
            public void onCreateFailed(int result) {
                facebookListener.onCreateFailed(result);
            }

            @Override
            public void onPermalink(String shareUrl) {
                facebookListener.onPermalink(shareUrl);
            }
        };
    }

    /**
     * Turns FFmpeg results into ToggleListener calls. Init (8192) and stop (8195) succeed only on
     * 0. Frame writes (8193, 8194) treat any negative result as an error and anything else as
     * success; for example, a result of 512 gives onEnabledWithCode(true, 512).
     */
    private ProgressCallback createFfmpegListener(){
        return new ProgressCallback() {

            @Override
            public void onResult(int messageType, int result) {
                switch (messageType) {
                    case 8192:
                        log("MSG_LIVE_STREAMING_FFMPEG_STREAMER_INIT " +result, 0);
                        if (result == 0)
                            ffmpegListener.onEnabled(true);
                        else
                            ffmpegListener.onEnabled(false);
                        break;
                    case 8193:
                        if (result < 0) {
                            log("MSG_LIVE_STREAMING_FFMPEG_STREAMER_WRITE_VIDEO_FRAME ***ERROR*** " +result, 0);
                            ffmpegListener.onEnabledWithCode(false, result);
                        }
                        else
                            ffmpegListener.onEnabledWithCode(true, result);
                        break;
                    case 8194:
                        if (result < 0) {
                            log("MSG_LIVE_STREAMING_FFMPEG_STREAMER_WRITE_AUDIO_FRAME ***ERROR*** " +result, 0);
                            ffmpegListener.onDisabledWithCode(false, result);
                        }
                        else
                            ffmpegListener.onDisabledWithCode(true, result);
                        break;
                    case 8195:

                        if (result == 0)
                            ffmpegListener.onDisabled(true);
                        else
                            ffmpegListener.onDisabled(false);
                }
            }
        };
    }

    private void setYouTubeListener(ControlListener listener) {
        this.youtubeListener = listener;
    }

    private void setAccountListener(FileReadyListener listener) {
        this.accountListener = listener;
    }

    private void setFfmpegListener(ToggleListener listener) {
        this.ffmpegListener = listener;
    }

    private void setFacebookListener(MessageCallback listener) {
        this.facebookListener = listener;
    }
}
