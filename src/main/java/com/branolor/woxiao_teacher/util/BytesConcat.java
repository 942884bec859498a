package com.branolor.woxiao_teacher.util;

/**
 * Builds a packet into a buffer of fixed size. Each Concat writes exactly n bytes at the cursor:
 * a shorter source is padded with zero bytes after it, a longer one is cut at n. getBytes returns
 * the whole buffer, unwritten bytes staying zero.
 */
public class BytesConcat {

    /** Side the zero padding of a fixed text slot goes to (the text itself starts the slot). */
    public enum StringAlign {
        left, right
    }

    private byte[] buffer;
    private int offset = 0;

    public BytesConcat(int totalLength) {
        buffer = new byte[totalLength];
    }

    public void Concat(byte[] src, int n) {
        System.arraycopy(src, 0, buffer, offset, Math.min(src.length, n));
        offset += n;
    }

    public void Concat(byte[] src, int n, StringAlign align) {
        Concat(src, n);
    }

    public byte[] getBytes() {
        return buffer;
    }
}
