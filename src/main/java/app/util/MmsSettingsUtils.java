package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.Cleanup;

import com.syneren.android.mdm.syneren.MmsManager;

/**
 * State of the anti-malware (MMS) app: the pending install/uninstall action and the settings
 * screen last seen, used to lock the app's own settings screens.
 */
public abstract class MmsSettingsUtils {
    private static final String MMS_PACKAGE = "com.mcafee.mdm";
    private static final String KEY_NOTIFY_ACTION = "mms_notify_action";
    private static final String KEY_CURRENT_SETTINGS = "mms_current_settings";

    /**
     * The ordinal of the pending Cleanup.MmsState; MMS_NONE when nothing is pending.
     */
    public static int getNotifyAction(Context context) {
        return PrefsHelper.getInt(context, KEY_NOTIFY_ACTION, Cleanup.MmsState.MMS_NONE.ordinal());
    }

    public static void setNotifyAction(Context context, Cleanup.MmsState state) {
        PrefsHelper.putInt(context, KEY_NOTIFY_ACTION, state.ordinal());
    }

    public static void clearNotifyAction(Context context) {
        setNotifyAction(context, Cleanup.MmsState.MMS_NONE);
    }

    public static boolean isMcafeeInstalled(Context context) {
        return AppUtil.isPackageInstalled(context, MMS_PACKAGE);
    }

    /**
     * True when one of the MMS app's settings screens is in front and differs from the screen
     * recorded last.
     */
    public static boolean isMmsSettingsChanged(Context context) {
        String className = MmsManager.getSettingsClassName(context);
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        return !className.equals(PrefsHelper.getString(context, KEY_CURRENT_SETTINGS, ""));
    }

    /**
     * Records the settings screen now in front, so it is locked only once.
     */
    public static void saveCurrentSettings(Context context) {
        String className = MmsManager.getSettingsClassName(context);
        setCurrentSettings(context, className == null ? "" : className);
    }

    public static void setCurrentSettings(Context context, String className) {
        PrefsHelper.putString(context, KEY_CURRENT_SETTINGS, className);
    }
}
