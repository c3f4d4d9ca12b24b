/*
 * Constants device_lock, work_lock, work_personal_lock and do_nothing, in ordinal order 0 to 3.
 */
package policy;

public enum DeviceLockAction {
    device_lock, work_lock, work_personal_lock, do_nothing;
}
