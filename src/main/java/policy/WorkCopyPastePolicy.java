/*
 * Persists the work copy-and-paste enabled flag and a control-targets string through PrefsHelper
 * under managed_work_copy_and_paste_ keys.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class WorkCopyPastePolicy {

    /**
     * Takes no default: an empty string is always passed to PrefsHelper as the default.
     */
    public static String getControlTargets(Context context) {
        return PrefsHelper.getString(context, "managed_work_copy_and_paste_control_targets", "");
    }

    public static boolean getCopyAndPasteEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_work_copy_and_paste_enabled", def);
    }

    /**
     * The targets are saved as one string in whatever form the caller builds.
     */
    public static void setControlTargets(Context context, String controlTargets) {
        PrefsHelper.putString(context, "managed_work_copy_and_paste_control_targets", controlTargets);
    }

    public static void setCopyAndPasteEnabled(Context context, boolean copyAndPasteEnabled) {
        PrefsHelper.putBoolean(context, "managed_work_copy_and_paste_enabled", copyAndPasteEnabled);
    }
}
