/*
 * Holds every buffered event, the cutoff time and the sink they go to.
 */
package subtitle;

import java.util.ArrayList;
import java.util.List;

import events.Sink;

/**
 * Keeps every event and emits to its output those that end at or after cutoffTime
 * (-9223372036854775807 for no cutoff).
 */
public final class EventBuffer {
    public final List<EncodedEvent> events = new ArrayList<>();
    public final long cutoffTime;
    public final Sink output;

    public EventBuffer(long cutoffTime, Sink output) {
        this.cutoffTime = cutoffTime;
        this.output = output;
    }

    /**
     * Forwards unconditionally; it neither reads cutoffTime nor adds to events, so any filtering
     * and storing happen outside this method.
     */
    public void emit(EncodedEvent event) {
        output.accept(event);
    }
}
