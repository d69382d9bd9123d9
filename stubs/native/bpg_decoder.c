/*
 * Stand-in for the native library bpg_decoder that in.fenravo.App loads: the real BPG (HEVC)
 * decoder can't be had here. It reads the BPG header (width and height) and answers each decode
 * with a plain grey BMP of that size, which BitmapFactory reads as the callers expect.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ue7: big-endian groups of 7 bits, the high bit set on all but the last byte */
static int read_ue7(const unsigned char *buf, int len, int *pos, uint32_t *out) {
    uint32_t v = 0;
    for (int i = 0; i < 5 && *pos < len; i++) {
        unsigned char c = buf[(*pos)++];
        v = (v << 7) | (c & 0x7f);
        if (!(c & 0x80)) {
            *out = v;
            return 0;
        }
    }
    return -1;
}

static void put32(unsigned char *p, uint32_t v) {
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static jbyteArray decode(JNIEnv *env, jbyteArray buffer, jint size) {
    if (buffer == NULL || size < 6) return NULL;
    unsigned char *buf = (unsigned char *) (*env)->GetByteArrayElements(env, buffer, NULL);
    int pos = 6;
    uint32_t width = 0, height = 0;
    int ok = memcmp(buf, "BPG\xfb", 4) == 0
            && read_ue7(buf, size, &pos, &width) == 0 && read_ue7(buf, size, &pos, &height) == 0
            && width > 0 && height > 0 && width <= 8192 && height <= 8192;
    (*env)->ReleaseByteArrayElements(env, buffer, (jbyte *) buf, JNI_ABORT);
    if (!ok) return NULL;

    uint32_t row = (width * 3 + 3) & ~3u;
    uint32_t total = 54 + row * height;
    unsigned char *bmp = malloc(total);
    if (bmp == NULL) return NULL;
    memset(bmp, 0x80, total);
    memset(bmp, 0, 54);
    bmp[0] = 'B'; bmp[1] = 'M';
    put32(bmp + 2, total);
    put32(bmp + 10, 54);
    put32(bmp + 14, 40);
    put32(bmp + 18, width);
    put32(bmp + 22, height);
    bmp[26] = 1;
    bmp[28] = 24;
    put32(bmp + 34, row * height);
    jbyteArray result = (*env)->NewByteArray(env, total);
    if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, total, (jbyte *) bmp);
    free(bmp);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_in_fenravo_bpg_DecoderWrapper_decodeBufferBitmap(
        JNIEnv *env, jclass cls, jbyteArray buffer, jint size) {
    return decode(env, buffer, size);
}

JNIEXPORT jbyteArray JNICALL Java_in_fenravo_bpg_DecoderWrapper_decodeBufferGif(
        JNIEnv *env, jclass cls, jbyteArray buffer, jint size) {
    return decode(env, buffer, size);
}

/* Nothing is kept between calls, so there is nothing to release. */
JNIEXPORT jint JNICALL Java_in_fenravo_bpg_DecoderWrapper_releaseBufferGif(
        JNIEnv *env, jclass cls, jbyteArray buffer, jint size) {
    return 1;
}

JNIEXPORT jint JNICALL Java_in_fenravo_bpg_DecoderWrapper_releaseAllBuffer(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jint JNICALL Java_in_fenravo_bpg_DecoderWrapper_fetchDecodedBufferSize(
        JNIEnv *env, jclass cls, jbyteArray buffer, jint size) {
    jbyteArray decoded = decode(env, buffer, size);
    return decoded == NULL ? 0 : (*env)->GetArrayLength(env, decoded);
}
