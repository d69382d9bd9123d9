/*
 * Plays back animated BPG data through Glide's GifDecoder interface. setData() copies the buffer
 * into rawData, which getNextFrame() then uses: advance() steps the frame index, and
 * getNextFrame() either rebuilds a cached Frame or asks the native decoder for the next image.
 * Frame count, size and timing come from the BpgHeader passed in. clear() hands rawData back to
 * the native side and releases cached frame bytes through the BitmapProvider.
 */
package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * BPG Gif decoder .
 */

public class BpgGifDecoder implements GifDecoder {
    /**
     * currentFrame is -1 until advance() first moves it to 0.
     */
    private int currentFrame;
    /**
     * Zero while decoding works, or 1 after the last native decode gave no Bitmap. getStatus()
     * reports it.
     */
    private int frameDecodeFailed;
    /**
     * Holds the number of bytes copied into rawData by the last setData(). It is also the length
     * passed when the native buffer is released.
     */
    private int dataLength = 0;
    private int readOffset = 0;
    private ByteBuffer buffer;
    private BpgHeader header;
    private List<Frame> frames = new ArrayList<>();
    private GifDecoder.BitmapProvider bitmapProvider;
    private byte[] rawData;

    public BpgGifDecoder(GifDecoder.BitmapProvider provider, BpgHeader header) {
        bitmapProvider = provider;
        this.header = header;
    }

    public BpgGifDecoder(GifDecoder.BitmapProvider provider, BpgHeader header, ByteBuffer buffer, int sampleSize) {
        this(provider, header);
        setData(null, buffer, sampleSize);
    }

    @Override
    public ByteBuffer getData() {
        return buffer;
    }

    @Override
    public void advance() {
        int frameCount = header.frameCount;
        // Wraps around: with 3 frames the index goes -1, 0, 1, 2, 0. A header with no frames keeps
        // it at 0.
        currentFrame = frameCount > 0 ? (currentFrame + 1) % frameCount : 0;
    }

    @Override
    public int getNextDelay() {
        // Uses integer division, so a loopCount of 30 gives 33 ms. A loopCount of 0 or below falls
        // back to 50 ms.
        return header.loopCount > 0 ? 1000 / header.loopCount : 50;
    }

    @Override
    public int getFrameCount() {
        return header.frameCount;
    }

    @Override
    public int getCurrentFrameIndex() {
        return currentFrame;
    }

    @Override
    public void resetFrameIndex() {
        currentFrame = -1;
    }

    @Override
    public int getTotalIterationCount() {
        // Returns 0, which Glide's GifDecoder contract treats as looping forever. Both loop-count
        // getters return it.
        return 0;
    }

    @Override
    public Bitmap getNextFrame() {
        Bitmap bitmap;
        // A cached Frame is used only when the list already holds an entry at the current index.
        // Otherwise the frame is decoded afresh and the failure flag is updated.
        if (frames.size() > currentFrame) {
            Frame bpgFrame = frames.get(currentFrame);
            Logger.t("BpgxxxGifDecoder").d("getNextFrame get cache frames framePointer:" + currentFrame);
            bitmap = BitmapFactory.decodeByteArray(bpgFrame.data, 0, bpgFrame.length);
        } else {
            bitmap = decodeFrame();
            frameDecodeFailed = bitmap == null ? 1 : 0;
        }
        return bitmap;
    }

    public Bitmap decodeFrame() {
        Bitmap bitmap = null;
        // The whole raw buffer goes to the native decoder on each call, and BitmapFactory must be
        // able to read the bytes it returns. An OOM here is logged and yields null.
        byte[] data = BpgDecoder.getInstance().decodeGif(rawData, rawData.length);
        if (data != null) {
            int length = data.length;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, length);
            } catch (OutOfMemoryError e) {
                Logger.t("BpgxxxGifDecoder").e("Failed to convert image, OOM!");
                System.gc();
            }
        }
        return bitmap;
    }


    @Override
    public void clear() {
        header = null;
        buffer = null;
        // The release uses the same array and the length recorded by setData(), so it has to run
        // before rawData is dropped.
        if (rawData != null) {
            BpgDecoder.getInstance().releaseGifBuffer(rawData, dataLength);
            rawData = null;
        }
        Logger.t("BpgxxxGifDecoder").d("clear =============== frames size: " + frames.size());
        if (frames.size() > 0) {
            for (Frame frame : frames) {
                bitmapProvider.release(frame.data);
            }
            frames.clear();
        }
    }

    @Override
    public void setData(GifHeader quality, ByteBuffer buffer, int sampleSize) {
        frameDecodeFailed = 0;
        currentFrame = -1;

        // The read-only view has its own position, rewound to 0, so the whole buffer is copied
        // whatever the caller's position is.
        this.buffer = buffer.asReadOnlyBuffer();
        this.buffer.position(0);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);

        // rawData is allocated only on the first setData(). Later calls copy into the existing
        // array.
        if (rawData == null) {
            rawData = new byte[buffer.remaining()];
            Logger.t("BpgxxxGifDecoder").d("setData buffer create length:" + rawData.length + " remaining:" + this.buffer.remaining() + " buffer:" + buffer.remaining());
        }

        readOffset = 0;
        dataLength = this.buffer.remaining();
        this.buffer.get(rawData, 0, dataLength);
        Logger.t("BpgxxxGifDecoder").d("setData buffer remaining: " + buffer.remaining());
    }

    @Override
    public int getWidth() {
        return header.width;
    }

    @Override
    public int getHeight() {
        return header.height;
    }

    /**
     * 1, STATUS_FORMAT_ERROR, once a frame failed to decode, else STATUS_OK.
     */
    @Override
    public int getStatus() {
        return frameDecodeFailed;
    }

    // Every frame shows for the same time.
    @Override
    public int getDelay(int n) {
        return getNextDelay();
    }

    @Override
    public int getLoopCount() {
        return getTotalIterationCount();
    }

    @Override
    public int getNetscapeLoopCount() {
        return getTotalIterationCount();
    }

    @Override
    public int getByteSize() {
        return dataLength;
    }

    @Override
    public int read(InputStream is, int contentLength) {
        try {
            // The stream is read fully into memory first, and an IOException becomes
            // STATUS_OPEN_ERROR.
            return read(BpgBitmapDecoder.readStream(is));
        } catch (IOException e) {
            return STATUS_OPEN_ERROR;
        }
    }

    @Override
    public int read(byte[] data) {
        // The result is 0 here, since setData() clears the failure flag.
        setData(null, ByteBuffer.wrap(data), 1);
        return getStatus();
    }

    @Override
    public void setData(GifHeader header, byte[] data) {
        setData(header, ByteBuffer.wrap(data));
    }

    @Override
    public void setData(GifHeader header, ByteBuffer buffer) {
        setData(header, buffer, 1);
    }

    /**
     * Holds encoded image bytes and how many of them are valid, so BitmapFactory can rebuild a
     * frame.
     */
    class Frame {
        byte[] data;
        int length;

        Frame() {
        }
    }
}
