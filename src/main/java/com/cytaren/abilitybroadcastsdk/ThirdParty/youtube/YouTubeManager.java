/*
 * All commands queue on one HandlerThread, so each finishes before the next starts. The
 * broadcastId and streamId written by 4099 are read by later commands on that same thread. init
 * must run before any command is sent, and setListener and setCredential must run before the first
 * command executes. Every API call builds a new client from the current credential and root URL.
 */
package com.cytaren.abilitybroadcastsdk.ThirdParty.youtube;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.IngestionInfo;

import java.util.List;

/**
 * Runs the YouTube Data API commands BroadcastManager sends, one at a time on its own thread, and
 * answers each with onResult(what, 0) or onResult(what, error): 4099 creates a 360 live broadcast
 * and its RTMP stream from the message's liveStream* keys and binds them (then onEventCreated
 * with the ingestion URL and the watch URL), 4100 waits for the stream to be active, 4105 takes
 * the broadcast live, 4101 completes it, and 4102 asks whether the channel may go live (answered
 * through onMute). The API's root URL is the "youtube_root_url" of the "broadcast_platforms"
 * preferences, by default the library's own.
 */
public class YouTubeManager {

    /**
     * The result in onResult is 0 on success, the HTTP status of a rejected API call, or -1 for
     * any other failure.
     */
    public interface YouTubeListener {
        void onResult(int what, int result);
        void onEventCreated(String rtmpUrl, String shareUrl);
        void onMute(boolean isMute);
    }

    /**
     * Indexed by the liveStreamPrivacy int of 4099's data, so only 0, 1 and 2 name a privacy
     * status.
     */
    private static final String[] PRIVACY = {"public", "unlisted", "private"};
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static YouTubeManager instance;
    private Context context;
    private Handler handler;
    private YouTubeListener listener;
    private HttpRequestInitializer credential;
    /**
     * These two are set only by a 4099 that got through every step. Until then they are null, and
     * 4100, 4105 and 4101 use them as they stand.
     */
    private String broadcastId;
    private String streamId;

    public static synchronized YouTubeManager getInstance() {
        if (instance == null) {
            instance = new YouTubeManager();
        }
        return instance;
    }

    /**
     * Keeps the application context, not the activity. The thread and handler are made only on the
     * first call; later calls just replace the context.
     */
    public void init(Activity activity) {
        context = activity.getApplicationContext();
        if (handler == null) {
            HandlerThread thread = new HandlerThread("YouTubeManager");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    run(msg);
                }
            };
        }
    }

    public void setListener(YouTubeListener listener) {
        this.listener = listener;
    }

    public void setCredential(HttpRequestInitializer credential) {
        this.credential = credential;
    }

    /**
     * For commands without data, such as 4100, 4101, 4102 and 4105; handler exists only after
     * init.
     */
    public void sendCommand(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * For 4099, whose liveStream* parameters travel in the message's Bundle.
     */
    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * The preference is read again for each client, so a changed root URL applies from the next
     * API call onward.
     */
    private YouTube youTube() {
        String root = context.getSharedPreferences("broadcast_platforms", Context.MODE_PRIVATE)
                .getString("youtube_root_url", YouTube.DEFAULT_ROOT_URL);
        return new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), credential)
                .setRootUrl(root).setApplicationName(context.getPackageName()).build();
    }

    private void run(Message msg) {
        // Stays 0 unless one of the catches below sets an error code.
        int result = 0;
        try {
            switch (msg.what) {
                case 4099:
                    createEvent(msg);
                    break;
                case 4100:
                    waitForActiveStream();
                    break;
                case 4105:
                    youTube().liveBroadcasts().transition("live", broadcastId, "id,status").execute();
                    break;
                case 4101:
                    youTube().liveBroadcasts().transition("complete", broadcastId, "id,status").execute();
                    break;
                case 4102:
                    // Stays true when the one-item listing succeeds. It turns false only when the
                    // API rejects the call; any other exception goes to the outer catch and is
                    // reported as onResult(4102, -1).
                    boolean allowed = true;
                    try {
                        youTube().liveBroadcasts().list("id").setMine(true).setMaxResults(1L).execute();
                    } catch (GoogleJsonResponseException e) {
                        allowed = false;
                    }
                    listener.onMute(allowed);
                    // A completed 4102 is answered only through onMute, with no onResult.
                    return;
                default:
                    // Unknown command codes get no callback at all.
                    return;
            }
        } catch (GoogleJsonResponseException e) {
            Log.e("YouTubeManager", "command " + msg.what + ": " + e.getStatusCode());
            // For example, a 403 rejection while going live is reported as onResult(4105, 403).
            result = e.getStatusCode();
        } catch (Exception e) {
            Log.e("YouTubeManager", "command " + msg.what + ": " + e);
            result = -1;
        }
        listener.onResult(msg.what, result);
    }

    /**
     * Runs three API steps in order: insert the broadcast, insert the stream, then bind them. A
     * failure at any step throws before the ids are stored, so earlier ids stay in place.
     */
    private void createEvent(Message msg) throws Exception {
        YouTube youTube = youTube();
        String title = msg.getData().getString("liveStreamTitle");
        LiveBroadcast broadcast = new LiveBroadcast()
                .setSnippet(new LiveBroadcastSnippet().setTitle(title)
                        .setDescription(msg.getData().getString("liveStreamDescription"))
                        .setScheduledStartTime(new DateTime(System.currentTimeMillis())))
                .setStatus(new LiveBroadcastStatus().setPrivacyStatus(PRIVACY[msg.getData().getInt("liveStreamPrivacy")]))
                .setContentDetails(new LiveBroadcastContentDetails().setProjection("360"));
        broadcast = youTube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast).execute();
        LiveStream stream = new LiveStream()
                .setSnippet(new LiveStreamSnippet().setTitle(title))
                .setCdn(new CdnSettings().setIngestionType("rtmp")
                        .setResolution(msg.getData().getString("liveStreamFormat"))
                        .setFrameRate(msg.getData().getString("liveStreamFrameRate")));
        stream = youTube.liveStreams().insert("snippet,cdn", stream).execute();
        youTube.liveBroadcasts().bind(broadcast.getId(), "id,contentDetails").setStreamId(stream.getId()).execute();
        broadcastId = broadcast.getId();
        streamId = stream.getId();
        IngestionInfo ingestion = stream.getCdn().getIngestionInfo();
        // The ingestion URL joins the address and the stream name with a slash; for address A and
        // name S the listener gets A/S.
        listener.onEventCreated(ingestion.getIngestionAddress() + "/" + ingestion.getStreamName(),
                "https://www.youtube.com/watch?v=" + broadcastId);
    }

    /** The broadcast can go live only once its stream receives data: up to 30 s. */
    private void waitForActiveStream() throws Exception {
        // Polls once a second, with a new client each time, and returns on the first report of
        // "active".
        for (int i = 0; i < 30; i++) {
            List<LiveStream> streams = youTube().liveStreams().list("status").setId(streamId).execute().getItems();
            if (!streams.isEmpty() && "active".equals(streams.get(0).getStatus().getStreamStatus())) {
                return;
            }
            Thread.sleep(1000);
        }
        // The run method's generic catch turns this into onResult(4100, -1).
        throw new IllegalStateException("stream " + streamId + " not active");
    }
}
