/*
 * The player drives a renderer through enable, with formats, stream, position, offset and period,
 * then start, render with position and elapsed time, stop and disable, and replaceStream swaps the
 * stream in place. The interface also exposes the reading state, such as the current stream, the
 * reading position, whether the stream was read to the end or marked final, and readiness.
 * Messages arrive through two entry points: one with an untyped payload, and one with a
 * PlayCommand and a Controller.
 */
package playback;

import base.Controller;
import common.Format;
import common.Metadata;
import session.PlayCommand;
import source.MediaStream;
import source.PeriodId;

/** A renderer that the player enables, starts, feeds positions to, stops and disables. */
public interface Renderer {
    void onPositionReset(long positionUs, boolean joining);

    Capabilities getMediaClockSelf();

    boolean isReadyToRender();

    void render(long positionUs, long elapsedUs);

    void disable();

    boolean isSourceReady();

    int getTrackType();

    String getName();

    void replaceStream(Format[] formats, MediaStream stream, long startPositionUs, long offsetUs, PeriodId periodId);

    void stop();

    boolean isCurrentStreamFinal();

    void enable(RendererConfig configuration, Format[] formats, MediaStream stream, boolean joining,
                boolean mayRenderStartOfStream, long positionUs, long offsetUs, PeriodId periodId);

    void reset();

    MediaStream getStream();

    void start();

    int getState();

    void setEndOfStream();

    long getReadingPositionUs();

    boolean hasReadStreamToEnd();

    void onMetadata(Metadata metadata);

    void handleMessageObject(int messageType, Object payload);

    StreamInfo getStreamInfo();

    void handleMessage(int messageType, PlayCommand command, Controller controller);

    void onDisabled();
}
