package lockcheck;

import android.content.Context;

import com.syneren.android.mdm.activity.LostModeActivity;

import policy.PolicyDispatcher;

/**
 * Lost-mode screen control and the local device-lock state that blocks device removal.
 */
public abstract class DeviceLockChecker {

    /**
     * Shows the lost-mode screen when lost mode is on and no local lock is active.
     */
    public static void start(Context context) {
        LostModeActivity.startIfLostModeEnabled(context);
    }

    /**
     * Closes the lost-mode screen.
     */
    public static void stop(Context context) {
        LostModeActivity.sendFinishBroadcast(context);
    }

    /**
     * True while the local device lock (failed-password lock or emergency lock) is on.
     */
    public static boolean isDeviceLockEnabled(Context context) {
        return PolicyDispatcher.getPolicyBoolean(context, "is_local_lock_enabled", false);
    }
}
