package GeneralFunction.glide;

import android.content.Context;

public final class GlideHelper {

    public static com.b.a.e_2 getGlide(Context context) {
        return com.b.a.e_2.a(context);
    }

    public static GlideRequests getGlideRequests(Context context) {
        // The cast throws ClassCastException if the returned object is not a GlideRequests.
        return (GlideRequests) com.b.a.e_2.b(context);
    }
}
