/*
 * Static shortcuts to the Glide singleton and to a context's request manager.
 */
package GeneralFunction.glide;

import android.content.Context;

public final class GlideHelper {

    public static com.bumptech.glide.Glide getGlide(Context context) {
        return com.bumptech.glide.Glide.get(context);
    }

    public static GlideRequests getGlideRequests(Context context) {
        // Throws ClassCastException unless Glide returned a GlideRequests.
        return (GlideRequests) com.bumptech.glide.Glide.with(context);
    }
}
