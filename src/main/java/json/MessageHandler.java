/*
 * Unrelated to channel.MessageHandler despite the name; it has one no-argument factory method.
 */
package json;

/** Creates an object of one type. */
public interface MessageHandler {
    Object createInstance();
}
