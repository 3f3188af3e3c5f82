/*
 * Holds a single playing flag; resetState only ever sets it to false.
 */
package app.stream;

/** Whether the stream is playing; reset when a track's path is gone. */
public final class PlaybackController {
    public boolean playing;

    public void resetState() {
        playing = false;
    }
}
