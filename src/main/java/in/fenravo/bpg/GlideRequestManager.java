/*
 * Request manager whose builders are GlideRequestBuilder instances and whose stored default
 * options are BpgRequestOptions. In this class as() is the only place that creates a builder; the
 * typed as... and load overrides only narrow the return types of the superclass results.
 */
package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequestManager extends com.bumptech.glide.RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    /**
     * Passes the inherited glide instance and this manager, so each builder made here belongs to
     * this manager.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass);
    }

    /**
     * asBitmap, asGif and asDrawable call the super versions, which build through as() above.
     */
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Object model) {
        return (GlideRequestBuilder<Drawable>)
                super.load(model);
    }

    // Stored options are always wrapped in BpgRequestOptions.
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        // An instance already of BpgRequestOptions is kept as given, so it is not wrapped a second
        // time; any other options are applied onto a new BpgRequestOptions, so the stored object
        // is not the caller's instance.
        if (requestOptions instanceof BpgRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new BpgRequestOptions()
                    .apply(requestOptions));
        }
    }
}
