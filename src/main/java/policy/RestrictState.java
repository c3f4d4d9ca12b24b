/*
 * Single value restrict; valueOf with any other name throws IllegalArgumentException.
 */
package policy;

public enum RestrictState {
    restrict
}
