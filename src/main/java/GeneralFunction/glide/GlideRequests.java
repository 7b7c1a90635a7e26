package GeneralFunction.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.b.a.d.h;
import com.b.a.d.m;
import com.b.a.k;
import com.b.a.l;

public class GlideRequests extends l {

    @Override
    @CheckResult
    public k b(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    public k b(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    public k c() {
        return asDrawable();
    }

    @Override
    public l c(com.b.a.g.e_2 requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    @CheckResult
    public k d() {
        return asBitmap();
    }

    public GlideRequests(com.b.a.e_2 glide, h lifecycle, m requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // Passes the superclass fields a and b unchanged.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    public GlideRequests applyRequestOptions(com.b.a.g.e_2 requestOptions) {
        return (GlideRequests) super.c(requestOptions);
    }

    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // These casts assume the superclass builds through the asType override, so the result is a
        // GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.d();
    }

    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.c();
    }

    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.b(model);
    }

    @Override
    protected void b(@NonNull com.b.a.g.e_2 toSet) {
        // Options that are not already GlideRequestOptions are wrapped in a new one. This keeps
        // the stored options of the subclass type that the casts in GlideRequestOptions rely on.
        if (toSet instanceof GlideRequestOptions) {
            super.b(toSet);
        } else {
            super.b(new GlideRequestOptions().apply(toSet));
        }
    }
}
