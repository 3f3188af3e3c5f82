/*
 * Seven callbacks: the list in onEntries is raw and untyped, errors arrive as a checked
 * PlaybackError, and onEventsFinished takes no argument.
 */
package player;

import java.util.List;

import playback.PlaybackError;

import text.VolumeInfo;

/** The player's listener: one callback for each event. */
public interface PlayerListener {
    void onBinding(Binding binding);

    void onTimingInfo(TimingInfo timingInfo);

    void onVolumeInfo(VolumeInfo volumeInfo);

    void onPeripheral(Peripheral peripheral);

    void onEntries(List entries);

    void onPlayerError(PlaybackError error);

    void onEventsFinished();
}
