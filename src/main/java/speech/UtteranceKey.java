/*
 * Value holder for the three int parts of an utterance id; it does no parsing or checking of its
 * own.
 */
package speech;

/** The parts of an utterance id "sessionId:segmentIndex:generation". */
public final class UtteranceKey {
    public final int sessionId;
    public final int segmentIndex;
    public final int generation;

    public UtteranceKey(int sessionId, int segmentIndex, int generation) {
        this.sessionId = sessionId;
        this.segmentIndex = segmentIndex;
        this.generation = generation;
    }
}
