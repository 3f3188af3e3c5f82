/*
 * Single-method callback for new-instance results, taking a kotlin Result.
 */
package webview;

import kotlin.Result;

/** Receives the result of a pigeon_newInstance call to the Dart side. */
public interface NewInstanceReply {
    void reply(Result result);
}
