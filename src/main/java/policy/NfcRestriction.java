/*
 * Holds just restrict; any other string passed to valueOf throws.
 */
package policy;

public enum NfcRestriction {
    restrict;
}
