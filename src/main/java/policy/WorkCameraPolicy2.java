/*
 * Writes the work camera control type and enabled flag, and reads the control type, through
 * SharedPreferences2 under managed_work_camera_ keys.
 */
package policy;

import android.content.Context;
import app.prefs.SharedPreferences2;

public abstract class WorkCameraPolicy2 {

    /**
     * The stored value is cast to String, so this key must hold a String or null.
     */
    public static String getControlType(Context context, String def) {
        return (String) SharedPreferences2.getPreference(context, "managed_work_camera_control_type", def);
    }

    public static void setControlType(Context context, String controlType) {
        SharedPreferences2.putPreference(context, "managed_work_camera_control_type", controlType);
    }

    public static void setCameraEnabled(Context context, boolean cameraEnabled) {
        SharedPreferences2.putPreference(context, "managed_work_camera_enabled", cameraEnabled);
    }
}
