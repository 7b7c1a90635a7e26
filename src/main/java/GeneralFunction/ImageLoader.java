/*
 * Static wrappers around Glide, reached through GlideHelper. They load a URL or resource with a
 * placeholder and listener, or circle-cropped, into an ImageView. They also clear Glide's disk
 * cache on a one-off background thread and its memory cache on the calling thread.
 */
package GeneralFunction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import GeneralFunction.glide.GlideHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载
 */

public class ImageLoader {

    @SuppressLint("CheckResult")
    public static void loadWithPlaceholder(Context context, Object url, ImageView imageView, int placeholderId, RequestListener<Drawable> listener) {
        // The placeholder goes in as default request options on the request manager, rather than
        // on this single request.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(placeholderId);
        // Using the application context ties the load to the app's lifecycle rather than the
        // caller's.
        GlideHelper.getGlideRequests(context.getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(url).listener(listener).into(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        // Unlike loadWithPlaceholder, this uses the given context directly, so the request follows
        // that context's lifecycle.
        GlideHelper.getGlideRequests(context).load(url).apply(new RequestOptions().circleCrop()).into(imageView);
    }

    public static void loadResource(Context context, int id, ImageView imageView) {
        GlideHelper.getGlideRequests(context).load(Integer.valueOf(id)).apply(new RequestOptions().circleCrop()).into(imageView);
    }

    /**
     * Glide requires clearDiskCache to run off the main thread, hence the worker thread.
     */
    public static void clearDiskCache(final Context context) {
        // A new single-thread pool is made on every call, and its only task shuts the pool down
        // when finished.
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                GlideHelper.getGlide(context.getApplicationContext()).clearDiskCache();
                // Both shutdown calls run inside the task after clearDiskCache() returns, so shutdownNow only
                // interrupts this finishing thread.
                executor.shutdown();
                executor.shutdownNow();
            }
        });
    }

    /**
     * Runs on the calling thread; Glide expects clearMemory to be called on the main thread.
     */
    public static void clearMemory(Context context) {
        GlideHelper.getGlide(context.getApplicationContext()).clearMemory();
    }

}
