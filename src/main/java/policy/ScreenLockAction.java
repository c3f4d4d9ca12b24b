/*
 * Three constants, block_screen, do_nothing and work_personal_lock, with ordinals 0 to 2.
 */
package policy;

public enum ScreenLockAction {
    block_screen, do_nothing, work_personal_lock;
}
