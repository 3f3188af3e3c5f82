/*
 * A static lock object and ready flag, shared by every reader in the process.
 */
package timing;

public final class Flags {
    public static final Object LOCK = new Object();
    public static boolean ready;
}
