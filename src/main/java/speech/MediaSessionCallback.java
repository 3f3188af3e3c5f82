/*
 * Passes the media session's transport controls straight to the held TtsService: play calls
 * resumePlayback, pause calls pausePlayback and stop calls stopPlayback. None of the three
 * callbacks branches on kind.
 */
package speech;

import android.media.session.MediaSession;

import com.talvazo.lifekit.TtsService;

/** Kind 1: the media session's play, pause and stop reach the TtsService it holds. */
public final class MediaSessionCallback extends MediaSession.Callback {
    public final int kind;
    public final TtsService service;

    public MediaSessionCallback(int kind, TtsService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onPlay() {
        service.resumePlayback();
    }

    @Override
    public void onPause() {
        service.pausePlayback();
    }

    @Override
    public void onStop() {
        service.stopPlayback();
    }
}
