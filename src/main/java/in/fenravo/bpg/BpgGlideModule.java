package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import in.fenravo.utils.CacheUtils;

/**
 * BPG Glide Module
 */

@GlideModule
public class BpgGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        //150M
        builder.setDiskCache(new DiskLruCacheFactory(CacheUtils.getImageCacheDir(context).getAbsolutePath(), 150 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Both decoders take InputStream sources and accept only streams whose first bytes are
        // "BPG", so they go before Glide's own decoders, which take any stream.
        registry.prepend(InputStream.class, GifDrawable.class, new BpgStreamDecoder(context))
                .prepend(InputStream.class, Bitmap.class, new BpgBitmapDecoder());
    }
}
