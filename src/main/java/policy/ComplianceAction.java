/*
 * Four constants, restrict, block_screen, password and do_nothing, with ordinals 0 through 3.
 */
package policy;

public enum ComplianceAction {
    restrict, block_screen, password, do_nothing;
}
