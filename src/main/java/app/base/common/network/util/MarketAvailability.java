package app.base.common.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's internet connection as the share sheet asks for it: whether there is one, and its
 * type (1 Wi-Fi, 2 mobile data, 0 other or none).
 */
public class MarketAvailability {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean hasConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) return 0;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: return 1;
            case ConnectivityManager.TYPE_MOBILE: return 2;
            default: return 0;
        }
    }
}
