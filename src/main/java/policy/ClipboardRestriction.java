/*
 * Single-value enum: restrict is its only constant, at ordinal zero.
 */
package policy;

public enum ClipboardRestriction {
    restrict;
}
