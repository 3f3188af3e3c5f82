/*
 * Builds a new EncodedEvent for each output, each holding the same buffer.bytes reference and
 * time; an empty output list sends nothing.
 */
package extract;

import java.util.List;

import events.Sink;
import subtitle.EncodedEvent;
import util.DataBuffer;

public final class SampleRelay {
    /** Hands the buffer's bytes at that time to each output. */
    public static void relay(long timeUs, DataBuffer buffer, List<Sink> outputs) {
        for (Sink output : outputs) {
            output.accept(new EncodedEvent(timeUs, buffer.bytes));
        }
    }
}
