/*
 * An empty type carried by DataMessage's state and by PlayerListener.onBinding.
 */
package player;

public class Binding {
}
