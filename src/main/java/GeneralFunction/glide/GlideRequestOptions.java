package GeneralFunction.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.b.a.c.b.h;
import com.b.a.c.d.a.k;
import com.b.a.c.i;
import com.b.a.c.m;
import com.b.a.i_2;

/**
 * Each short-named override forwards to a named method. That method calls the super implementation
 * and casts the result, so call chains keep the GlideRequestOptions type.
 */
public final class GlideRequestOptions extends com.b.a.g.e_2 implements Cloneable {

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@NonNull h diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@NonNull k strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@NonNull com.b.a.c.h signature) {
        return signature(signature);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@NonNull i option, @NonNull Object value) {
        return set(option, value);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@NonNull m transformation) {
        return transform(transformation);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@NonNull com.b.a.g.e_2 other) {
        return apply(other);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@NonNull i_2 priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 b(@NonNull Class resourceClass) {
        return decode(resourceClass);
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 c(boolean useAnimationPool) {
        return useAnimationPool(useAnimationPool);
    }

    @Override
    @CheckResult
    public Object clone() {
        // clone and n() both go through copy(), so both return a GlideRequestOptions.
        return copy();
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 d(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    public com.b.a.g.e_2 h() {
        return autoClone();
    }

    @Override
    public com.b.a.g.e_2 i() {
        return lock();
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 j() {
        return circleCrop();
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 k() {
        return centerInside();
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 l() {
        return fitCenter();
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 m() {
        return centerCrop();
    }

    @Override
    @CheckResult
    public com.b.a.g.e_2 n() {
        return copy();
    }

    @CheckResult
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // This must call super, not this.b. The override of b calls sizeMultiplier, so calling it
        // here would recurse forever. The same holds for every named method below.
        return (GlideRequestOptions) super.b(sizeMultiplier);
    }

    @CheckResult
    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.d(skipMemoryCache);
    }

    @CheckResult
    public final GlideRequestOptions diskCacheStrategy(@NonNull h diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    @CheckResult
    public final GlideRequestOptions priority(@NonNull i_2 priority) {
        return (GlideRequestOptions) super.b(priority);
    }

    @CheckResult
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @CheckResult
    public final GlideRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.c(useAnimationPool);
    }

    @CheckResult
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.b(width, height);
    }

    @CheckResult
    public final GlideRequestOptions signature(@NonNull com.b.a.c.h signature) {
        return (GlideRequestOptions) super.b(signature);
    }

    @CheckResult
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.n();
    }

    /**
     * The type parameter ties the value type to the option type.
     */
    @CheckResult
    public final <T> GlideRequestOptions set(@NonNull i<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.b(option, value);
    }

    @CheckResult
    public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    public final GlideRequestOptions downsample(@NonNull k strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.m();
    }

    @CheckResult
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.l();
    }

    @CheckResult
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.k();
    }

    @CheckResult
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.j();
    }

    /**
     * This is narrowed to m<Bitmap>, while the override of b accepts any m.
     */
    @CheckResult
    public final GlideRequestOptions transform(@NonNull m<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @CheckResult
    public final GlideRequestOptions apply(@NonNull com.b.a.g.e_2 other) {
        return (GlideRequestOptions) super.b(other);
    }

    /**
     * Unlike the other methods, lock and autoClone carry no CheckResult, so they may be called for
     * their side effect alone.
     */
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.i();
    }

    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.h();
    }

}
