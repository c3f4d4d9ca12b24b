/*
 * Scope constants restrict and restrict_grobally, which valueOf matches exactly as written.
 */
package policy;

public enum RestrictionScope {
    restrict,
    restrict_grobally
}
