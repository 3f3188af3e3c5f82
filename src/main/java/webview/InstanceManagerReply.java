/*
 * Single-method callback taking a kotlin Result, so a lambda can supply it.
 */
package webview;

import kotlin.Result;

/** Receives the result of an instance manager call to the Dart side. */
public interface InstanceManagerReply {
    void reply(Result result);
}
