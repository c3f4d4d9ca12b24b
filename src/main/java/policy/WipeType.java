/*
 * Constants work_wipe, device_wipe and work_lock; work_lock also names a DeviceLockAction
 * constant.
 */
package policy;

public enum WipeType {
    work_wipe, device_wipe, work_lock;
}
