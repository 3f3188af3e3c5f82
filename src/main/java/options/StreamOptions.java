/*
 * An empty type with no fields or methods.
 */
package options;

public class StreamOptions {
}
