/*
 * Holds only restrict, so valueOf rejects any other name.
 */
package policy;

public enum RestrictOnly {
    restrict
}
