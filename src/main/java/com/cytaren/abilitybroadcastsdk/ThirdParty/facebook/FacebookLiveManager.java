/*
 * Drives a Facebook login and the creation of a live video through the Facebook Android SDK, from
 * one shared instance. Login first asks for email read permission, then publish_video, and fetches
 * the user's name and email once the second is granted; the host must forward onActivityResult for
 * any of this to complete. createLiveVideo posts to /me/live_videos on its own HandlerThread while
 * a timer waits 60 seconds, and a successful reply leads to a permalink lookup. Results go through
 * the one LiveCallback from setCallback, which is used without a null check and so must be set
 * first.
 */
package com.cytaren.abilitybroadcastsdk.ThirdParty.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLiveManager{
    /**
     * Created on the first getInstance call and shared by all callers, so they share one
     * CallbackManager, fragment and callback.
     */
    private static FacebookLiveManager instance;
    /**
     * Collects login results that onActivityResult forwards; the FacebookCallback from login is
     * registered on it.
     */
    private CallbackManager callbackManager;
    /**
     * Worker thread of the most recent createLiveVideo call; each call overwrites it.
     */
    private HandlerThread handlerThread ;
    private LiveCallback callback = null;
    /**
     * Kept from login so the follow-up publish_video request can be started from the same
     * fragment.
     */
    private Fragment fragment;
    private EmptyStub placeholder = null;

    /**
     * Timeout timer of the most recent createLiveVideo call; each call overwrites it.
     */
    private Timer timeoutTimer = null;

    /**
     * Status code 0 means success and -1 a cancel, denial, timeout or missing data; onCreateFailed
     * can also carry the HTTP status code of a Graph error.
     */
    public interface LiveCallback {
        void onUserInfo(int statusCode, String name , String email);
        void onPermalink(String permalink);
        void onLiveCreated(int statusCode , String streamingURL, String liveStreamingID );
        void onCreateFailed(int statusCode);
        void onStatus(int statusCode);
    }

    /**
     * Writes only levels 5 and below, all at error priority; Log.DEBUG is 3 and failures pass 0,
     * so every call in this class is written.
     */
    private void log(String s , int msgLevel){
        if(msgLevel <= 5) Log.e("FacebookManager" , s);
    }

    /**
     * Synchronized so two threads calling at once cannot create two managers.
     */
    public static synchronized FacebookLiveManager getInstance(){
        if(instance == null ) instance = new FacebookLiveManager();
        return instance ;
    }

    private FacebookLiveManager() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Starts a read-only login for email from the given fragment and registers the handler that
     * runs when the result comes back through onActivityResult.
     */
    public void login(Fragment f){
        log("FBManager loginFacebook", Log.DEBUG);

        fragment = f ;
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
        LoginManager.getInstance().logInWithReadPermissions(fragment, Collections.singletonList("email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                log("FacebookCallback onSuccess", Log.DEBUG);
                // Login runs in two rounds: the email round neither grants nor denies
                // publish_video, so it falls to the last branch and requests that permission; the
                // second round then lands in one of the first two branches.
                if(loginResult.getRecentlyGrantedPermissions().contains("publish_video")){
                    Profile profile = Profile.getCurrentProfile() ;
                    if(profile != null ) {
                        log("profile: " + profile.getName() , Log.DEBUG);
                        fetchUserInfo(loginResult);
                    }else {
                        // Fetches now and again when the profile changes, so onUserInfo can be
                        // delivered twice.
                        log("profile is null...", Log.DEBUG);
                        //status is ok , but profile is null, need to try again for getting profile.
                        fetchUserInfo(loginResult);
                        new ProfileTracker(){
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                log("onCurrentProfileChanged(): " + currentProfile.getName(), Log.DEBUG);
                                fetchUserInfo(loginResult);
                                // Stops after the first change so the tracker triggers only one
                                // extra fetch.
                                this.stopTracking();
                            }
                        }.startTracking();
                    }
                }else if(loginResult.getRecentlyDeniedPermissions().contains("publish_video")){
                    callback.onUserInfo(-1, null , null);
                }else {
                    // getInstance().fragment is the same field as fragment, since the constructor
                    // is private and only one manager exists.
                    LoginManager.getInstance().logInWithPublishPermissions(getInstance().fragment, Collections.singletonList("publish_video"));
                }

            }
            @Override
            public void onCancel() {
                log("FacebookCallback onCancel", Log.DEBUG);
                callback.onUserInfo(-1, null , null);
            }
            @Override
            public void onError(FacebookException error) {
                log("FacebookCallback onError", 0);
                callback.onUserInfo(-1, null , null);
            }

            // Requests the user's own Graph node with the login's access token; the reply arrives
            // in onCompleted, where a null object reports -1.
            public void fetchUserInfo(LoginResult loginResult){
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if(object == null){
                                    callback.onUserInfo(-1, null , null);
                                    return;
                                }
                                try {
                                    // A user who declines the email permission gets an empty
                                    // email; a missing name throws here, and then no onUserInfo
                                    // is delivered for this fetch.
                                    String email = object.optString("email");
                                    String name = object.getString("name");
                                    callback.onUserInfo(0, name , email);
                                } catch (JSONException e) {
                                    log("failed to extract by JSON format ", Log.DEBUG);
                                    e.printStackTrace();
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // Gender and birthday are requested, but only name and email are read from the
                // reply.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });

    }

    /**
     * Must be called from the host's onActivityResult; without it the handler registered in login
     * never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logout(){
        LoginManager.getInstance().logOut();
        // Reports 0 right after logging out, without waiting for any reply.
        callback.onStatus(0);
    }

    /**
     * Each call starts a new worker thread and timer, posts the create request to the thread, then
     * schedules the timeout; whichever of the two calls finish on the runnable first reports the
     * result.
     */
    public void createLiveVideo(final String description , final int privacy){
        final CreateLiveRunnable clStatus = new CreateLiveRunnable(description , privacy);
        final HandlerThread thread = new HandlerThread("CreateLiveVideosProcess");
        handlerThread = thread;
        clStatus.thread = thread;
        thread.start();
        Handler handle = new Handler(thread.getLooper());

        /* Set a timer for timeout */
        final Timer timer = new Timer();
        timeoutTimer = timer;
        clStatus.timer = timer;
        handle.post(clStatus);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                log("[Create Live Videos] Timer timeout...", 0);
                // Loses if the response came first: for a reply after 5 seconds, onCompleted
                // already called finish and cancelled this timer; with no reply by 60 seconds,
                // this run wins, quits the thread and reports -1, and a later reply is dropped.
                if(!clStatus.finish()) return;
                thread.interrupt();
                thread.quit();
                callback.onCreateFailed(-1);
                // to avoid multiple callback
                // Cancelling on the first run turns the fixed-rate timer into a single-shot
                // timeout.
                timer.cancel();
            }
        },60*1000,60*1000);

    }


    /**
     * createLiveVideo sets thread and timer before posting this runnable, and its done flag
     * decides whether the response or the timeout reports.
     */
    private class CreateLiveRunnable implements Runnable {
        String description;
        int privacy;
        HandlerThread thread;
        Timer timer;
        private boolean done = false;

        /**
         * Synchronized test-and-set that returns true only to the first caller, so at most one of
         * the response and the timeout acts.
         */
        private synchronized boolean finish() {
            if(done) return false;
            done = true;
            return true;
        }

        private CreateLiveRunnable(String description , int privacy) {
            this.description = description;
            this.privacy = privacy;
        }

        @Override
        public void run() {
            /* create the Bundle for post */
            Bundle bundle = new Bundle();
            bundle.putString("description", description);
            // Every live video is created with save_vod and is_spherical set to true.
            bundle.putBoolean("save_vod",true);
            bundle.putBoolean("is_spherical",true);

            // 0 = everyone, 2 = friends only, anything else = only me
            JSONObject obj = new JSONObject();
            try {
                // For example privacy 1 or 5 gives {"value":"SELF"}, which is stored in the bundle
                // as a JSON string.
                if(privacy == 0)
                    obj.put("value", "EVERYONE");
                else if(privacy == 2)
                    obj.put("value", "ALL_FRIENDS");
                else
                    obj.put("value", "SELF");

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            bundle.putString("privacy", obj.toString());
            /* create a request */
            GraphRequest liveVideoRequest = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/live_videos",
                    bundle,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            /* a response arrived, so the timeout timer must not fire any more */
                            if(!finish()) return;
                            timer.cancel();
                            // quit only ends the looper's loop; it does not stop code already
                            // running on this thread, so the reply below is still handled.
                            thread.quit();

                            if(response == null){
                                log("GraphRequest's response == null", Log.DEBUG);
                                callback.onCreateFailed(-1) ;
                            }else {
                                log("GraphRequest's response =/= null ", Log.DEBUG);
                                handleLiveResponse(response);
                            }
                        }
                    }) ;
            /* execute the request in this thread */
            liveVideoRequest.executeAndWait() ;
        }
    }

    /**
     * A Graph error reports its HTTP status code; otherwise stream_url and id must both be
     * present, else -1 is reported. On success onLiveCreated is called before the permalink is
     * fetched.
     */
    private void handleLiveResponse(GraphResponse r) {
        if(r.getError() != null) {
            log("StatusCode: " + r.getError().getRequestStatusCode(), Log.DEBUG);
            log(r.getError().getErrorMessage(), Log.DEBUG);
            callback.onCreateFailed(r.getError().getRequestStatusCode()) ;
        }else {
            log("GraphRequest's response =/= null" , Log.DEBUG);
            JSONObject obj = r.getJSONObject() ;
            String liveStreamingURL = null;
            String liveStreamingID = null;
            try {
                liveStreamingURL = obj.getString("stream_url");
                liveStreamingID = obj.getString("id");
                log("LiveStreamingURL: " + liveStreamingURL , Log.DEBUG);
                log("LiveStreamingID: " + liveStreamingID , Log.DEBUG);
                callback.onLiveCreated(0, liveStreamingURL , liveStreamingID );
                fetchPermalink(liveStreamingID);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onCreateFailed(-1) ;
            }
        }
    }

    /**
     * Asks for the video's permalink_url, prepends the site's base address to the returned value
     * and reports it through onPermalink; a Graph error or missing field reports an empty string
     * instead.
     */
    private void fetchPermalink(String liveStreamingID){
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+liveStreamingID + "?fields=permalink_url",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if(response.getError() == null) {
                            JSONObject joutput;
                            try {
                                joutput = response.getJSONObject();
                                log("URL: "+ joutput.getString("permalink_url") , Log.DEBUG);
                                callback.onPermalink("https://www.facebook.com"+ joutput.getString("permalink_url")) ;

                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                callback.onPermalink("") ;
                            }
                        }else
                            callback.onPermalink("") ;

                    }
                    // On the worker thread, before its looper quits.
                }).executeAndWait();

    }

    /**
     * Reads the current profile directly, so it needs a logged-in user whose profile has loaded;
     * the picture is requested at 200 by 200.
     */
    public Uri getProfilePicture(){
        return Profile.getCurrentProfile().getProfilePictureUri(200,200);
    }

    public void setCallback(LiveCallback cb) {
        // Only one listener is kept, and results read this field when they are delivered, so
        // replacing it redirects requests still in flight.
        callback = cb ;
    }

}
