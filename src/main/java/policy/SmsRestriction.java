/*
 * Enum whose only value is restrict; values() has length one.
 */
package policy;

public enum SmsRestriction {
    restrict;
}
