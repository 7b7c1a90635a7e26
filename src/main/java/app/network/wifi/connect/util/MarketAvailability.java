package app.network.wifi.connect.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone is online, and over which kind of network: getNetworkType gives 0 offline,
 * 1 Wi-Fi or another unmetered network, 2 mobile data.
 */
public class MarketAvailability {

    public static boolean hasConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        if (!hasConnection(context)) {
            return 0;
        }
        return activeNetwork(context).getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
