/*
 * An empty type reported to listeners through PlayerListener.onPeripheral.
 */
package player;

public class Peripheral {
}
