/*
 * Holds only restrict, so valueOf rejects any other string with IllegalArgumentException.
 */
package policy;

public enum BluetoothRestriction {
    restrict;
}
