/*
 * Carries no state of its own; the tests compare its instances by identity.
 */
package text;

public class VolumeInfo {
}
