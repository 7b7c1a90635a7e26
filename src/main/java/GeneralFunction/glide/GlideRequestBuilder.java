package GeneralFunction.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.b.a.k;
import com.b.a.l;

/**
 * This follows the same forwarding pattern as GlideRequestOptions. Each named method must call
 * super, not the short-named override, or it would recurse forever.
 */
public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    @Override
    @CheckResult
    public k b() {
        return autoClone();
    }

    @Override
    @CheckResult
    public k b(@Nullable com.b.a.g.d_2 requestListener) {
        return transition(requestListener);
    }

    @Override
    @CheckResult
    public k b(@NonNull com.b.a.g.e_2 requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @CheckResult
    public k b(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    public Object clone() {
        // clone returns autoClone(), the same path as b().
        return autoClone();
    }

    /**
     * Package-private, so instances come from GlideRequests.asType in this package.
     */
    GlideRequestBuilder(com.b.a.e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> apply(@NonNull com.b.a.g.e_2 requestOptions) {
        // The cast relies on the super call returning this builder.
        return (GlideRequestBuilder<TranscodeType>) super.b(requestOptions);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> transition(@Nullable com.b.a.g.d_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.b(model);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> autoClone() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }
}
