/*
 * Stores the output list by reference, so later changes to that list show through to the relay.
 */
package output;

import java.util.List;

import events.Sink;

/** Holds the outputs that samples are relayed to. */
public final class OutputHandler {
    public final List<Sink> outputs;

    public OutputHandler(List<Sink> outputs) {
        this.outputs = outputs;
    }
}
