package app.stream;

/** Told about a chunk loader's data; the player hands it in. */
public interface ChunkListener {
}
