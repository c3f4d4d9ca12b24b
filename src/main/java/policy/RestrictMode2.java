/*
 * Single-constant enum whose only value, restrict, is lowercase as valueOf expects.
 */
package policy;

public enum RestrictMode2 {
    restrict
}
