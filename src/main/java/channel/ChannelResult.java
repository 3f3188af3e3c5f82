package channel;

/** Where the answer to a method call goes; the host hands it in. */
public interface ChannelResult {
}
