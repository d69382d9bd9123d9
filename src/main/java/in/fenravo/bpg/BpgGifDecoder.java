package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.common.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * BPG Gif decoder .
 */

public class BpgGifDecoder implements com.bumptech.glide.b.a_2 {
    /**
     * currentFrame is -1 until b() first advances it to 0.
     */
    private int currentFrame;
    private int frameDecodeFailed;
    private int dataLength = 0;
    private int readOffset = 0;
    private ByteBuffer buffer;
    private BpgHeader header;
    private List<Frame> frames = new ArrayList<>();
    private com.bumptech.glide.b.a_2.a_3 bitmapProvider;
    private byte[] rawData;

    public BpgGifDecoder(com.bumptech.glide.b.a_2.a_3 provider, BpgHeader header) {
        bitmapProvider = provider;
        this.header = header;
    }

    public BpgGifDecoder(com.bumptech.glide.b.a_2.a_3 provider, BpgHeader header, ByteBuffer buffer, int sampleSize) {
        this(provider, header);
        setData(null, buffer, sampleSize);
    }

    @Override
    public ByteBuffer a() {
        return buffer;
    }

    @Override
    public void b() {
        int frameCount = header.frameCount;
        // The index wraps modulo frameCount. When frameCount is 0 it stays 0.
        currentFrame = frameCount > 0 ? (currentFrame + 1) % frameCount : 0;
    }

    @Override
    public int c() {
        // Integer division: a loopCount of 20 gives 50 ms, while values above 1000 give 0. When
        // loopCount is 0, 50 ms is used.
        return header.loopCount > 0 ? 1000 / header.loopCount : 50;
    }

    @Override
    public int d() {
        return header.frameCount;
    }

    @Override
    public int e() {
        return currentFrame;
    }

    @Override
    public void f() {
        currentFrame = -1;
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public Bitmap h() {
        Bitmap bitmap;
        if (frames.size() > currentFrame) {
            Frame bpgFrame = frames.get(currentFrame);
            Logger.debug("BpgxxxGifDecoder", new Object[]{"getNextFrame get cache frames framePointer:" + currentFrame});
            bitmap = BitmapFactory.decodeByteArray(bpgFrame.data, 0, bpgFrame.length);
        } else {
            bitmap = decodeFrame();
            frameDecodeFailed = bitmap == null ? 1 : 0;
        }
        return bitmap;
    }

    public Bitmap decodeFrame() {
        Bitmap bitmap = null;
        // The whole file is passed to the native decoder on every call. No frame index is passed.
        byte[] data = BpgDecoder.getInstance().decodeGif(rawData, rawData.length);
        if (data != null) {
            int length = data.length;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, length);
            } catch (OutOfMemoryError e) {
                Logger.error("BpgxxxGifDecoder", "Failed to convert image, OOM!");
                System.gc();
            }
        }
        return bitmap;
    }


    @Override
    public void i() {
        header = null;
        buffer = null;
        if (rawData != null) {
            // Native buffers are released with the same array that was passed to decodeGif.
            BpgDecoder.getInstance().releaseGifBuffer(rawData, dataLength);
            rawData = null;
        }
        Logger.debug("BpgxxxGifDecoder", new Object[]{"clear =============== frames size: " + frames.size()});
        if (frames.size() > 0) {
            for (Frame frame : frames) {
                bitmapProvider.a(frame.data);
            }
            frames.clear();
        }
    }

    public void setData(com.bumptech.glide.b.c quality, ByteBuffer buffer, int sampleSize) {
        frameDecodeFailed = 0;
        currentFrame = -1;

        // The read-only view starts at 0 with its own position, so the caller's buffer is not
        // moved.
        this.buffer = buffer.asReadOnlyBuffer();
        this.buffer.position(0);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);

        // rawData is allocated only once. Later setData calls reuse it, so they must supply no
        // more bytes than the first call did.
        if (rawData == null) {
            rawData = new byte[buffer.remaining()];
            Logger.debug("BpgxxxGifDecoder", new Object[]{"setData buffer create length:" + rawData.length + " remaining:" + this.buffer.remaining() + " buffer:" + buffer.remaining()});
        }

        readOffset = 0;
        dataLength = this.buffer.remaining();
        this.buffer.get(rawData, 0, dataLength);
        Logger.debug("BpgxxxGifDecoder", new Object[]{"setData buffer remaining: " + buffer.remaining()});
    }

    /**
     * data holds encoded bytes for BitmapFactory. Only the first length bytes are used.
     */
    class Frame {
        byte[] data;
        int length;

        Frame() {
        }
    }
}
