/*
 * Takes a ChannelCall and the ChannelResult that its answer must be sent to.
 */
package channel;

public interface MethodCallHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
