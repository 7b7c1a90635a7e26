package GeneralFunction.network;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.facebook.FacebookSdk;
import com.google.api.services.youtube.YouTube;

import java.net.InetSocketAddress;
import java.net.Socket;

import app.base.common.network.util.MarketAvailability;

/**
 * Checks the phone is online, and times a connection to a platform's API host: 0 YouTube (the
 * root URL YouTubeManager uses), otherwise Facebook's Graph host.
 */
public class PingChecker {
    private static PingChecker instance;
    private final Context context;

    private PingChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PingChecker getInstance(Activity activity) {
        if (instance == null) {
            instance = new PingChecker(activity);
        }
        return instance;
    }

    public static boolean isReachable(Activity activity) {
        return MarketAvailability.hasConnection(activity);
    }

    /** Milliseconds to connect to the platform's host, or -1 when it cannot be reached. */
    public long ping(int platform) {
        Uri uri = Uri.parse(platform == 0
                ? context.getSharedPreferences("broadcast_platforms", Context.MODE_PRIVATE).getString("youtube_root_url", YouTube.DEFAULT_ROOT_URL)
                : "https://graph." + FacebookSdk.getFacebookDomain());
        int port = uri.getPort() != -1 ? uri.getPort() : "http".equals(uri.getScheme()) ? 80 : 443;
        long start = SystemClock.elapsedRealtime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
            return SystemClock.elapsedRealtime() - start;
        } catch (Exception e) {
            return -1;
        }
    }
}
