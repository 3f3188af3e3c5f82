/*
 * dispose receives the listener, untyped, together with the round's FlagSet.
 */
package loader;

import common.FlagSet;

/** Runs once a round of listener events is finished. */
public interface Provider {
    void dispose(Object listener, FlagSet flags);
}
