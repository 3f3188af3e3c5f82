/*
 * An empty type reported through PlayerListener.onTimingInfo.
 */
package player;

public class TimingInfo {
}
