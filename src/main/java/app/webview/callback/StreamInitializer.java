/*
 * Callback contract: prepare a StreamHandle, or initialize it with an Android Context and
 * StreamOptions.
 */
package app.webview.callback;

import android.content.Context;

import options.StreamOptions;

import streaming.StreamHandle;

public interface StreamInitializer {
  void prepare(StreamHandle stream);

  void initialize(Context context, StreamOptions options, StreamHandle stream);
}
