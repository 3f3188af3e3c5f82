/*
 * Takes a call's arguments and the common.ReplyCallback that its reply is sent through.
 */
package channel;

import common.ReplyCallback;

public interface PigeonHandler {
    void handleCall(Object arguments, ReplyCallback reply);
}
