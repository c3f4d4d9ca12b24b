/*
 * Persists the camera restriction switch and its control type through PrefsHelper. Each getter and
 * setter pair shares one private key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Cameraを利用制限するの定数及びメソッド
 *
 */
public abstract class CameraPolicy2 {
    /** Cameraを利用制限(全般) */
    private static final String CAMERA_ENABLED = "managed_camera_enabled";
    /** Cameraを利用制限する種別 */
    private static final String CAMERA_CONTROL_TYPE = "managed_camera_control_type";

    /**
     * Returns the stored type string as it is. The caller's default is passed on for PrefsHelper
     * to use.
     */
    public static String getCameraControlType(Context c, String defaultValue) {
        return PrefsHelper.getString(c, CAMERA_CONTROL_TYPE, defaultValue);
    }

    public static boolean getCameraEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, CAMERA_ENABLED, defaultValue);
    }

    /**
     * Writes the type text without checking it.
     */
    public static void setCameraControlType(Context c, String cameraControlType) {
        PrefsHelper.putString(c, CAMERA_CONTROL_TYPE, cameraControlType);
    }

    public static void setCameraEnabled(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, CAMERA_ENABLED, enable);
    }
}
