/*
 * toString is Object's, unlike kotlin.Unit's "kotlin.Unit".
 */
package kotlin;

/** Stand-in for kotlin.Unit, beside the Result stand-in: the one value of a call with no result. */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
