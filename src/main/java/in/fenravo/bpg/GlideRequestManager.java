package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequestManager extends com.bumptech.glide.RequestManager {

    /**
     * f, g and h route to the typed methods below, which call the super versions, so there is no
     * loop back into these overrides.
     */
    @Override
    public com.bumptech.glide.RequestBuilder f() {
        return asBitmap();
    }

    @Override
    public com.bumptech.glide.RequestBuilder g() {
        return asGif();
    }

    @Override
    public com.bumptech.glide.RequestBuilder h() {
        return asDrawable();
    }

    public GlideRequestManager(Glide glide, Lifecycle connectivityMonitor, RequestManagerTreeNode requestTracker) {
        super(glide, connectivityMonitor, requestTracker);
    }

    /**
     * Builds the subclass directly, so every builder from this manager is a GlideRequestBuilder.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<com.bumptech.glide.load.resource.d.c> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.d.c>) super.g();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.h();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Object model) {
        return (GlideRequestBuilder<Drawable>)
                super.load(model);
    }

    // Stored options are always wrapped in BpgRequestOptions.
    @Override
    protected void a(com.bumptech.glide.request.RequestOptions requestOptions) {
        // Already the wrapped type, so it is stored as passed.
        if (requestOptions instanceof BpgRequestOptions) {
            super.a(requestOptions);
        } else {
            // Any other options are copied into a new BpgRequestOptions, and the passed object
            // itself is not what gets stored.
            super.a(new BpgRequestOptions()
                    .applyOptions(requestOptions));
        }
    }
}
