package app.base.common.network.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * The phone's internet connection as the share sheet and the broadcast wizard ask for it: whether
 * there is one, and its type (1 Wi-Fi, 2 mobile data, 0 other or none); and whether an app store on
 * the device opens market:// links (About).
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

    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
