/*
 * One method, releasePlayer, which receives the listener as a plain Object.
 */
package base;

/** An event sent to one player listener. */
public interface Event {
    void releasePlayer(Object listener);
}
