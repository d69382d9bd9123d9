package in.fenravo.bpg;

/**
 * JNI Decoder Wrapper .
 */

public class DecoderWrapper {

    /**
     * bitmap decoder
     */
    public static native byte[] decodeBufferBitmap(byte[] buffer, int bufferSize);

    /**
     * gif decoder
     */
    public static native byte[] decodeBufferGif(byte[] buffer,int bufferSize);

    /**
     * release decoder buffer allocated by gif decoder
     */
    public static native int releaseBufferGif(byte[] buffer,int bufferSize);

    /**
     * release all decoder buffer
     */
    public static native int releaseAllBuffer();

    /**
     * Fetch Decoded BPG buffer size
     */
    public static native int fetchDecodedBufferSize(byte[] buffer,int bufferSize);

}
