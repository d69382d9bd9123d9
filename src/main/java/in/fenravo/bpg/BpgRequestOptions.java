package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * BPG RequestOptions
 */

public final class BpgRequestOptions extends com.bumptech.glide.request.f implements Cloneable {
    /**
     * This goes through cloneOptions, so it needs super.a() to return a BpgRequestOptions.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    /**
     * Each named wrapper calls super directly and casts the result. The cast holds only while the
     * super method returns this object or a BpgRequestOptions copy.
     */
    public final BpgRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (BpgRequestOptions) super.a(sizeMultiplier);
    }

    public final BpgRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.g strategy) {
        return (BpgRequestOptions) super.b(strategy);
    }

    public final BpgRequestOptions priority(Priority priority) {
        return (BpgRequestOptions) super.a(priority);
    }

    public final BpgRequestOptions placeholderDrawable(Drawable drawable) {
        return (BpgRequestOptions) super.a(drawable);
    }

    public final BpgRequestOptions placeholderResource(int resourceId) {
        return (BpgRequestOptions) super.a(resourceId);
    }

    public final BpgRequestOptions error(Drawable drawable) {
        return (BpgRequestOptions) super.b(drawable);
    }

    public final BpgRequestOptions error(int resourceId) {
        return (BpgRequestOptions) super.b(resourceId);
    }

    public final BpgRequestOptions skipMemoryCache(boolean flag) {
        return (BpgRequestOptions) super.a(flag);
    }

    public final BpgRequestOptions override(int width, int height) {
        return (BpgRequestOptions) super.a(width, height);
    }

    public final BpgRequestOptions encodeFormat(com.bumptech.glide.load.c format) {
        return (BpgRequestOptions) super.b(format);
    }

    /**
     * If super.a() returned a plain request.f, this cast would throw ClassCastException.
     */
    public final BpgRequestOptions cloneOptions() {
        return (BpgRequestOptions) super.a();
    }

    public final BpgRequestOptions apply(com.bumptech.glide.request.f options) {
        return (BpgRequestOptions) super.a(options);
    }

    public final <T> BpgRequestOptions set(com.bumptech.glide.load.d<T> key, T value) {
        return (BpgRequestOptions) super.a(key, value);
    }

    public final BpgRequestOptions decode(Class<?> type) {
        return (BpgRequestOptions) super.b(type);
    }

    public final BpgRequestOptions downsample(DownsampleStrategy strategy) {
        return (BpgRequestOptions) super.a(strategy);
    }

    public final BpgRequestOptions lock() {
        return (BpgRequestOptions) super.d();
    }

    public final BpgRequestOptions autoClone() {
        return (BpgRequestOptions) super.e();
    }

    public final BpgRequestOptions dontAnimate() {
        return (BpgRequestOptions) super.f();
    }

    public final BpgRequestOptions transform(com.bumptech.glide.load.h<Bitmap> transformation) {
        return (BpgRequestOptions) super.a(transformation);
    }

    public final BpgRequestOptions optionalTransform(com.bumptech.glide.load.h<Bitmap> transformation) {
        return (BpgRequestOptions) super.b(transformation);
    }

    public final <T> BpgRequestOptions set(Class<T> type, com.bumptech.glide.load.h<T> transformation) {
        return (BpgRequestOptions) super.a(type, transformation);
    }

    public final BpgRequestOptions dontTransform() {
        return (BpgRequestOptions) super.g();
    }

    public final BpgRequestOptions applyDefaults() {
        return (BpgRequestOptions) super.h();
    }

    /**
     * Each override routes to its named wrapper, which calls super. Calling this.a or this.b
     * inside a wrapper instead would recurse forever.
     */
    @Override
    public com.bumptech.glide.request.f a() {
        return cloneOptions();
    }

    @Override
    public com.bumptech.glide.request.f a(float v) {
        return sizeMultiplier(v);
    }

    @Override
    public com.bumptech.glide.request.f a(int resourceId) {
        return placeholderResource(resourceId);
    }

    @Override
    public com.bumptech.glide.request.f a(int width, int height) {
        return override(width, height);
    }

    @Override
    public com.bumptech.glide.request.f a(Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    @Override
    public com.bumptech.glide.request.f a(Priority priorityValue) {
        return priority(priorityValue);
    }

    /**
     * Raw types pass option and value unchecked, so a mismatched value type is only caught where
     * the option is read.
     */
    @Override
    public com.bumptech.glide.request.f a(com.bumptech.glide.load.d option, Object value) {
        return set(option, value);
    }

    @Override
    public com.bumptech.glide.request.f a(com.bumptech.glide.load.h transformation) {
        return transform(transformation);
    }

    @Override
    public com.bumptech.glide.request.f a(DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    public com.bumptech.glide.request.f a(com.bumptech.glide.request.f other) {
        return apply(other);
    }

    /**
     * The raw Class and transformation types are not checked against each other here.
     */
    @Override
    public com.bumptech.glide.request.f a(Class resourceClass, com.bumptech.glide.load.h transformation) {
        return set(resourceClass, transformation);
    }

    @Override
    public com.bumptech.glide.request.f a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public com.bumptech.glide.request.f b(int resourceId) {
        return error(resourceId);
    }

    @Override
    public com.bumptech.glide.request.f b(Drawable drawable) {
        return error(drawable);
    }

    @Override
    public com.bumptech.glide.request.f b(com.bumptech.glide.load.c key) {
        return encodeFormat(key);
    }

    @Override
    public com.bumptech.glide.request.f b(com.bumptech.glide.load.engine.g strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.request.f b(com.bumptech.glide.load.h transformation) {
        return optionalTransform(transformation);
    }

    @Override
    public com.bumptech.glide.request.f b(Class resourceClass) {
        return decode(resourceClass);
    }

    /**
     * lock and autoClone keep the same routing. Their results are cast like every other wrapper's.
     */
    @Override
    public com.bumptech.glide.request.f d() {
        return lock();
    }

    @Override
    public com.bumptech.glide.request.f e() {
        return autoClone();
    }

    @Override
    public com.bumptech.glide.request.f f() {
        return dontAnimate();
    }

    @Override
    public com.bumptech.glide.request.f g() {
        return dontTransform();
    }

    @Override
    public com.bumptech.glide.request.f h() {
        return applyDefaults();
    }
}
