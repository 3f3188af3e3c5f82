/*
 * The ChannelResult that the example implements: reply carries an answer, and unknownMethod takes
 * none.
 */
package plugin;

import channel.ChannelResult;

public interface MethodResult extends ChannelResult {
    void reply(Object result);

    void unknownMethod();
}
