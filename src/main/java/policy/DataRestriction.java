/*
 * Only constant is restrict; valueOf is case-sensitive, so RESTRICT fails.
 */
package policy;

public enum DataRestriction {
    restrict;
}
