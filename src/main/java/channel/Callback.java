/*
 * A single-method listener that receives a reply as a plain Object.
 */
package channel;

public interface Callback {
    void onReply(Object reply);
}
