/*
 * An empty type that Provider.dispose receives alongside the listener.
 */
package common;

public class FlagSet {
}
