/*
 * One method, send, which takes the reply as a plain Object.
 */
package callbacks;

/** Takes the reply to a host call; the host hands it in. */
public interface Responder {
    void send(Object reply);
}
