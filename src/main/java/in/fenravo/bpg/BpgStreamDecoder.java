/*
 * Turns a BPG stream into a GifDrawable for Glide. decode() reads the whole stream into memory,
 * parses its header with a pooled BpgHeaderParser, builds a BpgGifDecoder over the same bytes and
 * decodes the first frame. Only when that frame exists does it wrap the decoder in a GifDrawable.
 * The bitmap pool and frame provider are created on the first decode and then reused by every
 * later decode through this instance.
 */
package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.bumptech.glide.util.Util;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * Decodes a BPG stream into an animated drawable resource.
 */

public class BpgStreamDecoder implements ResourceDecoder<InputStream, GifDrawable> {

    private final Context context;

    /**
     * These are static, so all instances of this decoder share the parser pool and the factory.
     */
    private static final BpgHeaderParserPool parserPool = new BpgHeaderParserPool();
    private static final GifDecoderFactory gifDecoderFactory = new GifDecoderFactory();
    private BitmapPool bitmapPool;
    private GifBitmapProvider frameCache;

    public BpgStreamDecoder(Context context) {
        this.context = context;
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        return BpgHeaderParser.isBpgFormat(source);
    }

    @Override
    public Resource<GifDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        // The pool and provider come from Glide.get(context) on first use. A non-null frameCache
        // marks that this setup has run.
        if (frameCache == null) {
            Logger.d("first decode provider need init...");
            bitmapPool = Glide.get(context).getBitmapPool();
            frameCache = new GifBitmapProvider(bitmapPool, Glide.get(context).getArrayPool());
        }
        byte[] data = readStream(source);
        if (data != null) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            // The parser and the decoder read the same wrapped array, and each setData() takes its
            // own read-only view.
            BpgHeader header = parserPool.obtain(byteBuffer).parseHeader();
            GifDecoder decoder = gifDecoderFactory.build(frameCache, header, byteBuffer, 1);
            // This advances from -1 to 0, so getNextFrame() decodes frame 0.
            decoder.advance();
            Bitmap firstFrame = decoder.getNextFrame();
            if (firstFrame != null) {
                // UnitTransformation leaves frames unchanged, and the requested width and height
                // go to the drawable as given.
                return new GifDrawableResource(
                        new GifDrawable(context, decoder, bitmapPool, UnitTransformation.<Bitmap>get(), width, height, firstFrame));
            }
        }
        return null;
    }

    private static byte[] readStream(InputStream is) {
        // Reads in 16 KB chunks. An IOException is logged and turns into null, which decode()
        // treats as no result.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
        try {
            byte[] buffer = new byte[16384];
            int count;
            while ((count = is.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            byteArrayOutputStream.flush();
        } catch (IOException ex) {
            Logger.t("BpgxxxStreamDecoder").e(ex, "Error reading data from stream");
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    static class BpgHeaderParserPool {

        /**
         * Starts empty, so obtain() creates a new parser whenever nothing is queued. Every parser
         * handed out is reset by setData().
         */
        private final Queue<BpgHeaderParser> pool = Util.createQueue(0);

        public synchronized BpgHeaderParser obtain(ByteBuffer data) {
            BpgHeaderParser parser = pool.poll();
            if (parser == null) {
                parser = new BpgHeaderParser();
            }
            return parser.setData(data);
        }
    }

    static class GifDecoderFactory {
        /**
         * Wraps the provider, header and data in a BpgGifDecoder, whose constructor runs
         * setData().
         */
        public GifDecoder build(GifDecoder.BitmapProvider provider, BpgHeader header, ByteBuffer data, int sampleSize) {
            return new BpgGifDecoder(provider, header, data, sampleSize);
        }
    }
}
