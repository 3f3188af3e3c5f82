/*
 * An immutable record of one finished load: the spec, the LoadEvent from the data source, a data
 * type code and the parsed response. ChunkHandler.onCancelled keeps one when a timing load is
 * cancelled.
 */
package loader;

import source.LoadEvent;

/** A load whose data is parsed into response; dataSourceResponse tells what the source gave. */
public final class ParsedLoadTask implements LoadTask {
    public final Object dataSpec;
    public final LoadEvent dataSourceResponse;
    public final int dataType;
    public final Object response;

    public ParsedLoadTask(Object dataSpec, LoadEvent dataSourceResponse, int dataType, Object response) {
        this.dataSpec = dataSpec;
        this.dataSourceResponse = dataSourceResponse;
        this.dataType = dataType;
        this.response = response;
    }
}
