package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.q;
import com.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * Decodes a BPG stream into an animated drawable resource.
 */

public class BpgStreamDecoder implements com.bumptech.glide.load.f<InputStream, com.bumptech.glide.load.resource.d.c> {

    private final Context context;

    /**
     * These are static and shared by every instance, which is why obtain is synchronized.
     */
    private static final BpgHeaderParserPool parserPool = new BpgHeaderParserPool();
    private static final GifDecoderFactory gifDecoderFactory = new GifDecoderFactory();
    private com.bumptech.glide.load.engine.a.e bitmapPool;
    private com.bumptech.glide.load.resource.d.b_2 frameCache;

    public BpgStreamDecoder(Context context) {
        this.context = context;
    }

    @Override
    public boolean a(InputStream source, com.bumptech.glide.load.e options) throws IOException {
        return BpgHeaderParser.isBpgFormat(source);
    }

    @Override
    public q<com.bumptech.glide.load.resource.d.c> a(InputStream source, int width, int height, com.bumptech.glide.load.e options) throws IOException {
        // frameCache and bitmapPool are built on the first decode, because they need the context.
        // Later decodes reuse them.
        if (frameCache == null) {
            Logger.debugMessage("first decode provider need init...");
            bitmapPool = e_2.a(context).a();
            frameCache = new com.bumptech.glide.load.resource.d.b_2(bitmapPool, e_2.a(context).b());
        }
        // readStream returns null on IOException, and this method then returns null.
        byte[] data = readStream(source);
        if (data != null) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            // The parser and the decoder both take read-only views of the same ByteBuffer, so
            // neither moves the other's position.
            BpgHeader header = parserPool.obtain(byteBuffer).parseHeader2();
            com.bumptech.glide.b.a_2 decoder = gifDecoderFactory.build(frameCache, header, byteBuffer, 1);
            // This advances from -1 to 0, so h() decodes frame 0.
            decoder.b();
            Bitmap firstFrame = decoder.h();
            if (firstFrame != null) {
                return new com.bumptech.glide.load.resource.d.e(
                        new com.bumptech.glide.load.resource.d.c(context, decoder, bitmapPool, com.bumptech.glide.load.resource.b_2.<Bitmap>a(), width, height, firstFrame));
            }
        }
        return null;
    }

    private static byte[] readStream(InputStream is) {
        // The stream is read in 16 KiB chunks and is not closed here.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
        try {
            byte[] buffer = new byte[16384];
            int count;
            while ((count = is.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            byteArrayOutputStream.flush();
        } catch (IOException ex) {
            Logger.errorWithCause("BpgxxxStreamDecoder", "Error reading data from stream", ex);
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    static class BpgHeaderParserPool {

        private final Queue<BpgHeaderParser> pool = com.bumptech.glide.f.i.a(0);

        public synchronized BpgHeaderParser obtain(ByteBuffer data) {
            BpgHeaderParser parser = pool.poll();
            if (parser == null) {
                parser = new BpgHeaderParser();
            }
            return parser.setData2(data);
        }
    }

    static class GifDecoderFactory {
        public com.bumptech.glide.b.a_2 build(com.bumptech.glide.b.a_2.a_3 provider, BpgHeader header, ByteBuffer data, int sampleSize) {
            return new BpgGifDecoder(provider, header, data, sampleSize);
        }
    }
}
