/*
 * Three actions; lowercase names such as turn_off are exactly what valueOf expects.
 */
package policy;

public enum RestrictionAction2 {
    restrict,
    turn_off,
    do_nothing;
}
