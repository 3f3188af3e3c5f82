/*
 * One method, accept, which takes each item as a plain Object; SampleRelay feeds it events.
 */
package events;

/** Takes items one at a time. */
public interface Sink {
    void accept(Object item);
}
