/*
 * Single-constant enum; restrict is its only lowercase value for valueOf.
 */
package policy;

public enum RestrictToggle {
    restrict
}
