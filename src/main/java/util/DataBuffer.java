/*
 * Wraps a byte array by reference; the bytes are not copied.
 */
package util;

public final class DataBuffer {
    public final byte[] bytes;

    public DataBuffer(byte[] bytes) {
        this.bytes = bytes;
    }
}
