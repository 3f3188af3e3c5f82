/*
 * Wraps a Binding in a nested immutable State built at construction, so the message's binding is
 * fixed once the message is created.
 */
package impl;

import player.Binding;

/** A message whose state holds the current binding. */
public final class DataMessage {
    public final State state;

    public DataMessage(Binding binding) {
        this.state = new State(binding);
    }

    public static final class State {
        public final Binding binding;

        public State(Binding binding) {
            this.binding = binding;
        }
    }
}
