/*
 * Decodes a whole BPG stream into a single Bitmap for Glide. handles() checks the stream's first
 * three bytes. decode() then reads the rest into memory, passes the bytes to the shared native
 * decoder, and turns its output into a Bitmap with BitmapFactory. Failures end as a null result
 * rather than an exception.
 */
package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BpgBitmapDecoder
 */

public class BpgBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        return BpgHeaderParser.isBpgFormat(source);
    }

    /**
     * The requested width and height are not used, so the Bitmap keeps whatever size the native
     * output encodes. A null return tells Glide this decoder produced nothing.
     */
    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        try {
            Bitmap bitmap = decodeBitmap(source);
            if (bitmap != null) {
                return new SimpleResource<>(bitmap);
            }
        } catch (OutOfMemoryError ex) {
            Logger.t("BpgxxxBitmapDecoder").e("Failed to convert image, OOM!");
            System.gc();
        }

        return null;
    }

    public Bitmap decodeBitmap(InputStream stream) {
        Bitmap bitmap = null;

        try {
            final byte[] bitmapByteArray = readStream(stream);
            // The native call gets the full buffer and its length. A null return skips
            // BitmapFactory and leaves the result null.
            final byte[] decodedData = BpgDecoder.getInstance().decodeBitmap(bitmapByteArray, bitmapByteArray.length);
            if (decodedData != null) {
                bitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);
            }
        } catch (IOException ex) {
            Logger.t("BpgxxxBitmapDecoder").e("Failed to convert image to byte array");
        } catch (OutOfMemoryError ex) {
            Logger.t("BpgxxxBitmapDecoder").e("Failed to convert image, OOM!");
            System.gc();
        }

        return bitmap;
    }

    /**
     * Transform stream to byte array
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read() returns -1, and leaves the stream
        // open.
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        return outStream.toByteArray();
    }
}
