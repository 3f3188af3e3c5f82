/*
 * A checked IOException whose message is the uri and whose cause is kept.
 */
package common;

import java.io.IOException;

/** A stream failure; its message names the uri. */
public class StreamException extends IOException {
    public StreamException(String uri, Throwable cause) {
        super(uri, cause);
    }
}
