/*
 * An ArrayList of TimedUri with no added behaviour; PayloadEncoder encodes one.
 */
package collect;

import java.util.ArrayList;

import app.stream.TimedUri;

public final class TimedUriList extends ArrayList<TimedUri> {
}
