/*
 * Enum with the sole constant restrict, at ordinal zero, spelled in lowercase.
 */
package policy;

public enum LocationRestriction {
    restrict;
}
