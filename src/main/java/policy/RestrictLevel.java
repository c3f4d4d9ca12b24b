/*
 * Single-constant enum: valueOf accepts only the exact name "restrict".
 */
package policy;

public enum RestrictLevel {
    restrict
}
