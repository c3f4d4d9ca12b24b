package app.util;

import android.content.Context;

/**
 * Chooses how AppUtil.isAccessibilityServiceActive checks the app's accessibility service. The
 * Settings entry can stay on while the service is not running; once that mismatch is seen, the
 * running-service list is used instead (pref "accessibility_service_check_mode").
 */
public abstract class AccessibilityGuard {
    private static final String KEY_CHECK_MODE = "accessibility_service_check_mode";

    /**
     * Starts over from the Settings entry.
     */
    public static void refreshEnabled(Context context) {
        PrefsHelper.putBoolean(context, KEY_CHECK_MODE, false);
    }

    /**
     * Switches to the running-service list while the Settings entry is on but the service is not
     * running.
     */
    public static void checkAccessibilityState(Context context) {
        boolean inSettings = AppUtil.isAccessibilityEnabledInSettings(context);
        boolean running = AppUtil.isAccessibilityServiceEnabledInList(context);
        PrefsHelper.putBoolean(context, KEY_CHECK_MODE, inSettings && !running);
    }
}
