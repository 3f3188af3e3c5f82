/*
 * Empty marker class with no state or behaviour of its own.
 */
package streaming;

public class StreamHandle {
}
