/*
 * Acts as a renderer that never reads from the stream it is given: it reports track type -2,
 * always claims readiness, and its render only compares each position with the previous one,
 * posting a PlaybackMovedNotice to the owner's handler. Lifecycle calls move state from 0 to 1 on
 * enable, 1 to 2 on start, back to 1 on stop and to 0 on disable, each step guarded by
 * Utils.checkState.
 */
package app.webview.pigeon;

import source.PeriodId;
import source.MediaStream;

import common.Format;
import common.Metadata;

import base.Controller;

import playback.Renderer;
import playback.Capabilities;
import playback.RendererConfig;
import playback.StreamInfo;

import session.PlayCommand;

import support.Utils;

/* Watches playback position and notifies the owner when a position repeated at least three times starts moving again */
public final class ObserverRenderer implements Renderer, Capabilities {
    /**
     * Position passed to the previous render call; it starts at 0, so a first render at position 0
     * already counts as a repeat.
     */
    public long lastTimeUs;
    /**
     * Number of consecutive render calls that repeated lastTimeUs; reset to 0 whenever the
     * position changes.
     */
    public int repeatCount;
    public final VideoPlayer owner;
    public int state;
    public MediaStream stream;
    public boolean endOfStream;

    public ObserverRenderer(VideoPlayer owner) {
        this.owner = owner;
        lastTimeUs = 0L;
        repeatCount = 0;
    }

    @Override
    public final void onPositionReset(long positionUs, boolean joining) {
        this.endOfStream = false;
    }

    @Override
    public final Capabilities getMediaClockSelf() {
        return this;
    }

    @Override
    public final boolean isReadyToRender() {
        return true;
    }

    @Override
    public final void render(long positionUs, long elapsedUs) {
        // Trace: positions 500, 500, 500, 500, 600 leave repeatCount at 0, 1, 2, 3; the call at
        // 600 sees 3, posts one notice and resets to 0. A change after only two repeats posts
        // nothing.
        if (positionUs == this.lastTimeUs) {
            this.repeatCount++;
        } else {
            if (this.repeatCount >= 3) {
                // The notice is queued on the owner's handler with kind 13 and this renderer,
                // rather than run inside render.
                this.owner.handler.post(new PlaybackMovedNotice(13, this));
            }
            this.repeatCount = 0;
        }
        this.lastTimeUs = positionUs;
    }

    @Override
    public final void disable() {
        // Legal only from state 1, after enable or stop; clears the stream and the end-of-stream
        // flag and returns to state 0.
        Utils.checkState(this.state == 1);
        this.state = 0;
        this.stream = null;
        this.endOfStream = false;
    }

    @Override
    public final boolean isSourceReady() {
        return true;
    }

    @Override
    public final int getTrackType() {
        return -2;
    }

    @Override
    public final int supportsFormat(Format format) {
        return Capabilities.create(0, 0, 0, 0);
    }

    @Override
    public final String getName() {
        return "ObserverRenderer";
    }

    @Override
    public final void replaceStream(Format[] formats, MediaStream newStream, long startPositionUs, long offsetUs, PeriodId mediaPeriodId) {
        // Fails once setEndOfStream has been called, until onPositionReset or disable clears the
        // flag.
        Utils.checkState(!this.endOfStream);
        this.stream = newStream;
    }

    @Override
    public final void stop() {
        // Only a started renderer in state 2 can stop, returning to state 1.
        Utils.checkState(this.state == 2);
        this.state = 1;
    }

    @Override
    public final boolean isCurrentStreamFinal() {
        return true;
    }

    @Override
    public final void enable(RendererConfig configuration, Format[] formats, MediaStream stream, boolean joining, boolean mayRenderStartOfStream, long positionUs, long offsetUs, PeriodId mediaPeriodId) {
        // Allowed only from state 0; state becomes 1 before replaceStream so the stream is stored
        // as part of enabling.
        Utils.checkState(this.state == 0);
        this.state = 1;
        replaceStream(formats, stream, positionUs, offsetUs, mediaPeriodId);
    }

    @Override
    public final void reset() {
        // Requires state 0 but changes nothing.
        Utils.checkState(this.state == 0);
    }

    @Override
    public final MediaStream getStream() {
        return this.stream;
    }

    @Override
    public final void start() {
        Utils.checkState(this.state == 1);
        this.state = 2;
    }

    @Override
    public final int getState() {
        return this.state;
    }

    @Override
    public final void setEndOfStream() {
        // The flag set here is what hasReadStreamToEnd returns and what replaceStream checks.
        this.endOfStream = true;
    }

    @Override
    public final long getReadingPositionUs() {
        return Long.MIN_VALUE;
    }

    @Override
    public final boolean hasReadStreamToEnd() {
        return this.endOfStream;
    }

    @Override
    public final void onMetadata(Metadata metadata) {}

    @Override
    public final void handleMessageObject(int messageType, Object payload) {}

    @Override
    public final StreamInfo getStreamInfo() {
        return null;
    }

    @Override
    public final void handleMessage(int messageType, PlayCommand playCommand, Controller controller) {}

    @Override
    public final int getAdaptiveSupport() {
        return 0;
    }

    @Override
    public final void onDisabled() {}
}
