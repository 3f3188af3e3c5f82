package source;

/** Where a track's data comes from; the player hands it in. */
public interface TrackSource {
}
