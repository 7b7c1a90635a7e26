/*
 * Glide request manager whose builder methods return GlideRequestBuilder and whose stored default
 * options are GlideRequestOptions. as delegates to asType, which creates the builder for one
 * resource class. asBitmap, asDrawable and load cast what the superclass builds. setRequestOptions
 * wraps any other RequestOptions before storing it.
 */
package GeneralFunction.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    @Override
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    /**
     * Forwards to applyRequestOptions, which calls super.applyDefaultRequestOptions; calling this
     * override there instead would recurse forever.
     */
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // Passes the superclass fields glide and context unchanged.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    public GlideRequests applyRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // These casts assume the superclass builds through the as override, so the result is a
        // GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Loads the model as a Drawable, which is the superclass default type for load.
     */
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Example: a plain RequestOptions with centerCrop is copied into a new GlideRequestOptions by
     * apply. The stored object keeps centerCrop but has the subclass type that the casts in
     * GlideRequestOptions need.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(toSet));
        }
    }
}
