/*
 * A single-method mapping from one Object to another, untyped on both sides.
 */
package base;

public interface Mapper {
    Object apply(Object input);
}
