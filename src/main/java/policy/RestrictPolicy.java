/*
 * Only restrict is defined, so name() always returns "restrict".
 */
package policy;

public enum RestrictPolicy {
    restrict
}
