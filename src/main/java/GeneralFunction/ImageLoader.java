package GeneralFunction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.g.d_2;
import com.b.a.g.e_2;

import GeneralFunction.glide.GlideHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载
 */

public class ImageLoader {

    @SuppressLint("CheckResult")
    public static void loadWithPlaceholder(Context context, Object url, ImageView imageView, int placeholderId, d_2<Drawable> listener) {
        e_2 requestOptions = new e_2();
        requestOptions.b(placeholderId);
        GlideHelper.getGlideRequests(context.getApplicationContext()).a(requestOptions).a(url).a(listener).a(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        GlideHelper.getGlideRequests(context).a(url).a(new e_2().j()).a(imageView);
    }

    public static void loadResource(Context context, int id, ImageView imageView) {
        GlideHelper.getGlideRequests(context).a(Integer.valueOf(id)).a(new e_2().j()).a(imageView);
    }

    /**
     * Each call creates its own one-thread executor, so the work runs off the caller's thread and
     * calls do not queue behind each other.
     */
    public static void clearDiskCache(final Context context) {
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                GlideHelper.getGlide(context.getApplicationContext()).g();
                // Both shutdown calls run inside the task after g() returns, so shutdownNow only
                // interrupts this finishing thread.
                executor.shutdown();
                executor.shutdownNow();
            }
        });
    }

    public static void clearMemory(Context context) {
        GlideHelper.getGlide(context.getApplicationContext()).f();
    }

}
