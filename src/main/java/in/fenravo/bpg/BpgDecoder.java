/*
 * Provides one process-wide entry point to the native DecoderWrapper calls, created lazily by the
 * holder class on the first getInstance(). Every method locks BpgDecoder.class, so at most one
 * native call runs at a time across all threads.
 */
package in.fenravo.bpg;

/**
 * BPG decoder
 */

public class BpgDecoder {
    private BpgDecoder() {

    }

    private static class SingletonHolder {
        private static BpgDecoder INSTANCE = new BpgDecoder();
    }

    public static BpgDecoder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public byte[] decodeBitmap(byte[] data, int length) {
        synchronized (BpgDecoder.class) {
            return DecoderWrapper.decodeBufferBitmap(data, length);
        }
    }

    public byte[] decodeGif(byte[] data, int length) {
        synchronized (BpgDecoder.class) {
            return DecoderWrapper.decodeBufferGif(data, length);
        }
    }

    public boolean releaseGifBuffer(byte[] data, int length) {
        synchronized (BpgDecoder.class) {
            // A positive native result maps to true, and zero or a negative result maps to false.
            return DecoderWrapper.releaseBufferGif(data, length) > 0 ? true : false;
        }
    }

    public int releaseAllBuffers() {
        synchronized (BpgDecoder.class) {
            return DecoderWrapper.releaseAllBuffer();
        }
    }


}
