/*
 * An Extractor that only stores the flags it is constructed with.
 */
package parser;

import extractor.Extractor;

public final class DefaultExtractor implements Extractor {
    public final int flags;

    public DefaultExtractor(int flags) {
        this.flags = flags;
    }
}
