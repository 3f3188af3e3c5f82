/*
 * Callback that takes a sample's time value together with its data buffer.
 */
package util;

public interface Sampler {
    void postTime(long timeUs, DataBuffer buffer);
}
