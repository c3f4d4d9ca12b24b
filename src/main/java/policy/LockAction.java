/*
 * Lock actions; the lowercase constant names are what name() and valueOf use.
 */
package policy;

public enum LockAction {
    device_wipe,
    device_lock,
    do_nothing
}
