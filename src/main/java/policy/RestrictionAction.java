/*
 * Four constants; update_restrict is a separate value, not a variant of restrict.
 */
package policy;

public enum RestrictionAction {
    restrict, turn_off, do_nothing, update_restrict;
}
