package common.base.util.net.check;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Tells whether an app store on the device opens market:// links. */
public class MarketAvailability {

    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
