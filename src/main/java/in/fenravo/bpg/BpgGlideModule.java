package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Registry;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;

import java.io.InputStream;

import in.fenravo.utils.CacheUtils;

/**
 * BPG Glide Module
 */

public class BpgGlideModule extends com.bumptech.glide.c.a_2 {
    @Override
    public void a(Context context, f_2 builder) {
        super.a(context, builder);
        //150M
        builder.a(new com.bumptech.glide.load.engine.b.d(CacheUtils.getCacheDir(context).getAbsolutePath(), 150 * 1024 * 1024));
    }

    @Override
    public void a(Context context, e_2 glide, Registry registry) {
        // Both decoders take InputStream sources and accept only streams whose first bytes are
        // "BPG".
        registry.b(InputStream.class, com.bumptech.glide.load.resource.d.c.class, new BpgStreamDecoder(context))
                .a(InputStream.class, Bitmap.class, new BpgBitmapDecoder());
    }
}
