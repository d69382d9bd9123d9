/*
 * Reads just enough of a BPG header to drive animation playback: image size, frame timing and a
 * frame count. setData() must come first. It swaps in a fresh BpgHeader and a read-only
 * little-endian view of the buffer. parseHeader() then reads the signature, the fixed fields and
 * the optional animation extension, and counts start codes in the bytes that remain. Running out
 * of bytes sets hasError, while unsupported field values just stop parsing and leave the header's
 * defaults.
 */
package in.fenravo.bpg;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * BPG Header Parser
 */

public class BpgHeaderParser {
    private ByteBuffer data;
    private BpgHeader header;

    enum BPGColorSpaceEnum {
        BPG_CS_YCbCr,
        BPG_CS_RGB,
        BPG_CS_YCgCo,
        BPG_CS_YCbCr_BT709,
        BPG_CS_YCbCr_BT2020,
        BPG_CS_COUNT,
    }

    enum BPGImageFormatEnum {
        BPG_FORMAT_GRAY,
        BPG_FORMAT_420,
        BPG_FORMAT_422,
        BPG_FORMAT_444,
        BPG_FORMAT_420_VIDEO,
        BPG_FORMAT_422_VIDEO,
    }

    enum BPGExtensionTagEnum {
        BPG_EXTENSION_TAG_EXIF(1),
        BPG_EXTENSION_TAG_ICCP(2),
        BPG_EXTENSION_TAG_XMP(3),
        BPG_EXTENSION_TAG_THUMBNAIL(4),
        BPG_EXTENSION_TAG_ANIM_CONTROL(5),
        ;

        BPGExtensionTagEnum(int value) {
            this.value = value;
        }

        private int value = 0;

        public int getValue() {
            return value;
        }
    }

    public BpgHeaderParser() {

    }

    /**
     * Sets data to parse.
     */
    public BpgHeaderParser setData(ByteBuffer buffer) {
        reset();
        data = buffer.asReadOnlyBuffer();
        ((Buffer) data).position(0);
        data.order(ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    // reset.
    private void reset() {
        data = null;
        header = new BpgHeader();
    }

    public BpgHeader parseHeader() {
        if (data == null) {
            throw new IllegalStateException("You must call setData() before parseHeader()");
        }

        if (hasError()) {
            return header;
        }

        readSignature();
        if (!hasError() && header.getFrameCount() < 0) {
            header.hasError = 1;
        }

        Logger.t("BpgxxxHeaderParser").d("parseHeader frameCount: " + header.frameCount);
        return header;
    }

    private void readSignature() {

        String id = "";
        for (int i = 0; i < 4; i++) {
            id += (char) readByte();
        }
        // Four bytes are read but only the first three are compared, so the fourth byte may hold
        // any value.
        if (!id.startsWith("GIF") && !id.startsWith("BPG")) {
            header.hasError = 1;
        } else {
            readBpgHeader();
        }
    }


    private void readBpgHeader() {
        int i;
        // Holds the image format in the top three bits, the first alpha flag in bit 4, and the bit
        // depth minus 8 in the low four bits. For 0x20 the format is 1 and the depth 8. Any depth
        // above 14 stops parsing.
        int format = readByte();
        int image_format = format >> 5;
        if (image_format > BPGImageFormatEnum.BPG_FORMAT_422_VIDEO.ordinal()) {
            return;
        }
        int alpha1_flag = (format >> 4) & 1;
        int bit_depth = (format & 15) + 8;
        if (bit_depth > 14) {
            return;
        }
        // Holds the colour space in the high nibble, then the extension, second alpha,
        // limited-range and animation flags from bit 3 down to bit 0.
        int b = readByte();
        int color_space = (b >> 4) & 15;
        int extension_present_flag = ((b >> 3) & 1) > 0 ? 1 : 0;
        int alpha2_flag = (b >> 2) & 1;
        int limited_range_flag = (b >> 1) & 1;
        int animation_flag = (b & 1) > 0 ? 1 : 0;
        int has_alpha;
        if (alpha1_flag > 0) {
            has_alpha = 0;
        } else {
            has_alpha = alpha2_flag > 0 ? 1 : 0;
        }

        if (color_space >= BPGColorSpaceEnum.BPG_CS_COUNT.ordinal()) {
            return;
        }
        if (image_format == BPGImageFormatEnum.BPG_FORMAT_GRAY.ordinal() && color_space != BPGColorSpaceEnum.BPG_CS_YCbCr.ordinal()) {
            /* grayscale is only supported with the YCbCr colorspace */
            return;
        }
        if (has_alpha > 0 && image_format == BPGImageFormatEnum.BPG_FORMAT_GRAY.ordinal()) {
            /* alpha plane with grayscale is not supported */
            return;
        }

        //width
        header.width = readVarInt();
        //height
        header.height = readVarInt();
        // A zero width or height stops parsing before the frame count is set, so frameCount stays
        // 0.
        if (header.width == 0 || header.height == 0) {
            return;
        }

        //picture_data_length
        readVarInt();
        short loopCount = 0;
        if (extension_present_flag > 0) {
            // Extension_data_length
            readVarInt();
        }

        // Only the first extension is examined, and only when the animation flag is set. Its tag
        // must equal the animation-control value 5 before the timing fields are read.
        if (extension_present_flag > 0 && animation_flag > 0) {
            int extension_tag = readVarInt();
            // Extension_data_length
            readVarInt();
            if (animation_flag > 0 && extension_tag == BPGExtensionTagEnum.BPG_EXTENSION_TAG_ANIM_CONTROL.getValue()) {
                int repeat_count = readVarInt();
                int duration_num = readVarInt();
                int duration_den = readVarInt();
                if (duration_num == 0 || duration_den == 0) {
                    return;
                }
                // Each timing value must survive a cast to short, so 40000 is rejected while 30000
                // passes.
                if (repeat_count != (short) repeat_count || duration_num != (short) duration_num || duration_den != (short) duration_den) {
                    return;
                }
                // loopCount receives the duration denominator. BpgGifDecoder.getNextDelay() turns
                // it into 1000 / loopCount ms per frame, so 25 gives 40.
                loopCount = (short) duration_den;
            }
        }

        this.header.loopCount = loopCount;

        //count frames
        byte[] array = new byte[data.remaining()];
        data.get(array);
        i = array.length;
        int offset = 0;
        int frame_count = 0;
        // i counts the bytes not yet consumed, and each pass subtracts the span up to the next
        // start code. With 20 bytes and start codes at offsets 2 and 10, the passes return 2, 8
        // and 10. That leaves i at 0 and frame_count at 3, so frameCount becomes 2.
        while (true) {
            int s = findStartCode(array, i, offset);
            i = i - s;
            frame_count++;
            if (i <= 0 || s < 0) {
                break;
            }
            offset = 1;
        }
        this.header.frameCount = frame_count - 1;
    }

    /**
     * Reads a base-128 value, most significant group first: each byte gives 7 bits, and a set top
     * bit means more follow. Bytes 0x81 0x00 give (1 << 7) | 0 = 128, and a single 0x05 gives 5. A
     * leading byte of exactly 128 returns -1.
     */
    int readVarInt() {
        int v = 0;
        int b = readByte();
        if (b >= 128) {
            if (b == 128) {
                return -1;
            }
            v = b & 127;
            do {
                b = readByte();
                v = (v << 7) | (b & 127);
            } while ((b & 128) != 0);
        } else {
            v = b;
        }
        return v;
    }

    /**
     * f is how many bytes remain, so the search starts at buf.length - f. When offset > 0, a 3- or
     * 4-byte start code must sit right there, and the scan begins just past it. The result is the
     * distance to the next start code, f when none follows, or -1 when the expected code or enough
     * bytes are missing.
     */
    int findStartCode(byte[] buf, int f, int offset) {
        int l;
        int sc_offset = buf.length - f;
        int l2 = 0;
        if (offset > 0) {
            if (f < 4 || buf[sc_offset] != (byte) 0 || buf[sc_offset + 1] != (byte) 0 || buf[sc_offset + 2] != (byte) 0 || buf[sc_offset + 3] != (byte) 1) {
                if (f < 3 || buf[sc_offset] != (byte) 0 || buf[sc_offset + 1] != (byte) 0 || buf[sc_offset + 2] != (byte) 1) {
                    return -1;
                }
                l2 = 3;
            } else {
                l2 = 4;
            }
        }
        if (l2 + 2 > f) {
            return -1;
        }
        for (l = l2; l + 2 < f; l++) {
            if (buf[sc_offset + l] == (byte) 0 && buf[(sc_offset + l) + 1] == (byte) 0 && buf[(sc_offset + l) + 2] == (byte) 1) {
                return l;
            }
            if (l + 3 < f && buf[sc_offset + l] == (byte) 0 && buf[(sc_offset + l) + 1] == (byte) 0 && buf[(sc_offset + l) + 2] == (byte) 0 && buf[(sc_offset + l) + 3] == (byte) 1) {
                return l;
            }
        }
        // no further start code: the rest of the buffer is one frame
        return f;
    }

    /**
     * Reads the next unsigned byte, flagging an error when no data is left.
     */
    private int readByte() {
        int currByte = 0;
        try {
            currByte = data.get() & 0xFF;
        } catch (Exception e) {
            header.hasError = 1;
        }
        return currByte;
    }

    private boolean hasError() {
        return header.hasError != 0;
    }

    /**
     * Reads three bytes from the stream and compares them with 66, 80 and 71, so those bytes are
     * consumed. A null stream or a read error gives false.
     */
    public static boolean isBpgFormat(InputStream is) {
        boolean isBpgImg = false;
        if (is != null) {
            try {
                if ((is.read() & 0xff) == 66 && (is.read() & 0xff) == 80 && (is.read() & 0xff) == 71) {
                    isBpgImg = true;
                }
            } catch (IOException e) {
                Logger.t("BpgxxxHeaderParser").e("isBpgFormat reading data Error");
            }
        }
        return isBpgImg;
    }

}
