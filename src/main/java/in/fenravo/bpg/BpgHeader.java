/*
 * Plain holder for the values BpgHeaderParser reads from a BPG header.
 */
package in.fenravo.bpg;

/**
 * BpgHeader
 */

public class BpgHeader {
    int width;
    int height;
    int hasError = 0;
    int loopCount;
    int frameCount = 0;

    public int getFrameCount() {
        return frameCount;
    }
}
