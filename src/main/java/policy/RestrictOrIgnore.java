/*
 * Two constants, restrict and do_nothing; valueOf accepts only these exact lowercase names.
 */
package policy;

public enum RestrictOrIgnore {
    restrict,
    do_nothing;
}
