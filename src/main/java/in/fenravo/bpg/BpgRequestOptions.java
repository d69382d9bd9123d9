/*
 * Narrows Glide's RequestOptions so that chained calls keep the BpgRequestOptions type. Each
 * wrapper calls the superclass setter and casts the result, which works only while the superclass
 * returns an instance of this class. Five setters also get their own names (placeholderDrawable,
 * placeholderResource, encodeFormat, cloneOptions and the Class-based set). The overrides at the
 * bottom forward Glide's standard names to them, so either name ends in the same superclass call.
 */
package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * BPG RequestOptions
 */

public final class BpgRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final BpgRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (BpgRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final BpgRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (BpgRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final BpgRequestOptions priority(Priority priority) {
        return (BpgRequestOptions) super.priority(priority);
    }

    /**
     * Sets the Drawable shown while loading. placeholder(Drawable) below forwards here.
     */
    public final BpgRequestOptions placeholderDrawable(Drawable drawable) {
        return (BpgRequestOptions) super.placeholder(drawable);
    }

    /**
     * Does the same with a resource id, reached from placeholder(int) below.
     */
    public final BpgRequestOptions placeholderResource(int resourceId) {
        return (BpgRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final BpgRequestOptions error(Drawable drawable) {
        return (BpgRequestOptions) super.error(drawable);
    }

    @Override
    public final BpgRequestOptions error(int resourceId) {
        return (BpgRequestOptions) super.error(resourceId);
    }

    @Override
    public final BpgRequestOptions skipMemoryCache(boolean flag) {
        return (BpgRequestOptions) super.skipMemoryCache(flag);
    }

    /**
     * Fixes the target size in pixels instead of taking it from the view.
     */
    @Override
    public final BpgRequestOptions override(int width, int height) {
        return (BpgRequestOptions) super.override(width, height);
    }

    /**
     * Sets the decode format through super.format. format(DecodeFormat) below forwards here.
     */
    public final BpgRequestOptions encodeFormat(DecodeFormat format) {
        return (BpgRequestOptions) super.format(format);
    }

    /**
     * If super.clone() returned a plain RequestOptions, this cast would throw ClassCastException.
     */
    public final BpgRequestOptions cloneOptions() {
        return (BpgRequestOptions) super.clone();
    }

    @Override
    public final BpgRequestOptions apply(RequestOptions options) {
        return (BpgRequestOptions) super.apply(options);
    }

    @Override
    public final <T> BpgRequestOptions set(Option<T> key, T value) {
        return (BpgRequestOptions) super.set(key, value);
    }

    @Override
    public final BpgRequestOptions decode(Class<?> type) {
        return (BpgRequestOptions) super.decode(type);
    }

    @Override
    public final BpgRequestOptions downsample(DownsampleStrategy strategy) {
        return (BpgRequestOptions) super.downsample(strategy);
    }

    @Override
    public final BpgRequestOptions lock() {
        return (BpgRequestOptions) super.lock();
    }

    @Override
    public final BpgRequestOptions autoClone() {
        return (BpgRequestOptions) super.autoClone();
    }

    @Override
    public final BpgRequestOptions dontAnimate() {
        return (BpgRequestOptions) super.dontAnimate();
    }

    @Override
    public final BpgRequestOptions transform(Transformation<Bitmap> transformation) {
        return (BpgRequestOptions) super.transform(transformation);
    }

    @Override
    public final BpgRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (BpgRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * Calls super.transform with a resource class, unlike set(Option, value) above, which stores
     * an option value. transform(Class, Transformation) below forwards here.
     */
    public final <T> BpgRequestOptions set(Class<T> type, Transformation<T> transformation) {
        return (BpgRequestOptions) super.transform(type, transformation);
    }

    @Override
    public final BpgRequestOptions dontTransform() {
        return (BpgRequestOptions) super.dontTransform();
    }

    /**
     * Each override routes to its named wrapper, which calls super. Calling this.placeholder or
     * this.format inside a wrapper instead would recurse forever.
     */
    @Override
    public RequestOptions clone() {
        // Returns the narrowed copy under the standard name, so code that clones these options
        // gets a BpgRequestOptions back.
        return cloneOptions();
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return placeholderResource(resourceId);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    @Override
    public RequestOptions transform(Class resourceClass, Transformation transformation) {
        // The raw Class and Transformation are passed on, unchecked, to the generic set(Class,
        // Transformation).
        return set(resourceClass, transformation);
    }

    @Override
    public RequestOptions format(DecodeFormat key) {
        return encodeFormat(key);
    }
}
