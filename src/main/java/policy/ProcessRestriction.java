/*
 * Only constant is restrict; valueOf with any other name throws IllegalArgumentException.
 */
package policy;

public enum ProcessRestriction {
    restrict;
}
