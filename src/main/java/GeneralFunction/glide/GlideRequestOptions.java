/*
 * Glide request options whose setters return GlideRequestOptions, so a chain such as new
 * GlideRequestOptions().centerCrop().override(200, 200) needs no casts.
 * GlideRequests.setRequestOptions wraps plain RequestOptions in this type before storing them.
 * Each cast relies on the superclass returning this object or a clone of it.
 */
package GeneralFunction.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override calls the super implementation and casts the result, so call chains keep the
 * GlideRequestOptions type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * The multiplier must lie between 0 and 1; 0.5 asks Glide to load the image at half the target
     * width and height.
     */
    @Override
    @CheckResult
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // This must call super; calling the method itself would recurse forever. The same holds
        // for every method below.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * True makes the request bypass the memory cache; the disk cache is governed separately by
     * diskCacheStrategy.
     */
    @Override
    @CheckResult
    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Takes a drawable resource id that is shown while the load is in progress.
     */
    @Override
    @CheckResult
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * Fixes the decoded size in pixels instead of using the target view's size.
     */
    @Override
    @CheckResult
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * The signature key becomes part of the cache key, so changing it forces a fresh load of the
     * same model.
     */
    @Override
    @CheckResult
    public final GlideRequestOptions signature(@NonNull Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // clone goes through copy(), so it returns a GlideRequestOptions.
        return copy();
    }

    /**
     * Both clone and copy end in super.clone.
     */
    @CheckResult
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    public final <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    /**
     * Chooses how Glide samples the source down to the requested size.
     */
    @Override
    @CheckResult
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    /**
     * centerCrop, fitCenter, centerInside and circleCrop each set a bitmap transformation that
     * decides how the image fits its target.
     */
    @Override
    @CheckResult
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    @CheckResult
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Merges the options set on other into these ones, overwriting any value that both define.
     */
    @Override
    @CheckResult
    public final GlideRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        return (GlideRequestOptions) super.apply(other);
    }

    /**
     * After lock, Glide rejects further changes with an IllegalStateException unless autoClone was
     * called.
     */
    @Override
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    /**
     * Locks these options and makes each later setter call work on a fresh clone, leaving this
     * instance unchanged.
     */
    @Override
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

}
