/*
 * Reads telephony details while allowing for missing permissions. Each getter checks the relevant
 * runtime permission first. It returns a neutral value (an empty string, SIM_STATE_ABSENT or
 * false) when the permission is denied or the TelephonyManager call throws SecurityException.
 * getImei is the exception to this pattern: it stores the last non-empty device ID in preferences
 * and returns that stored value whenever a fresh read is blocked or empty.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplication;

public abstract class PhoneInfo {
    /**
     * If the permission is denied before any successful read, the stored default is "". Once an ID
     * has been read, it is still returned after the permission is revoked.
     */
    public static String getImei(Context context) {
        String defaultImei = PrefsHelper.getString(context, "imei", "");
        if (RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_STATE")) {
            return defaultImei;
        } else {
            try {
                TelephonyManager telephonyManager = SynerenApplication.AppStatus.getTelephonyManager(context);
                String imei = telephonyManager.getDeviceId();
                // An empty ID is not stored, so an empty read never overwrites an ID saved
                // earlier.
                if (TextUtils.isEmpty(imei)) {
                    return defaultImei;
                } else {
                    PrefsHelper.putString(context, "imei", imei);
                    return imei;
                }
            } catch (SecurityException ignored) {
                return defaultImei;
            }
        }
    }

    /**
     * The permission that gates the number depends on isReadPhoneNumbersRequired:
     * READ_PHONE_NUMBERS when it is true, READ_PHONE_STATE otherwise. A personal-profile-only
     * setup also gets "" before any telephony call.
     */
    public static String getLine1Number2(Context context) {
        if (!DeviceCapabilities.isReadPhoneNumbersRequired() && RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_STATE")
                || DeviceCapabilities.isReadPhoneNumbersRequired() && RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_NUMBERS")) {
            return "";
        } else {
            if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
                return "";
            }
            try {
                // getLine1Number can return null when no number is available, and that null is
                // passed straight to the caller.
                return SynerenApplication.AppStatus.getTelephonyManager(context).getLine1Number();
            } catch (SecurityException e) {
                return "";
            }
        }
    }

    public static String getNetworkOperatorName2(Context context) {
        if (RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        } else {
            try {
                return SynerenApplication.AppStatus.getTelephonyManager(context).getNetworkOperatorName();
            } catch (SecurityException e) {
                return "";
            }
        }
    }

    /**
     * Returns the operator code of the SIM as TelephonyManager reports it, or "" when it cannot be
     * read.
     */
    public static String getSimOperator2(Context context) {
        if (RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        } else {
            try {
                return SynerenApplication.AppStatus.getTelephonyManager(context).getSimOperator();
            } catch (SecurityException e) {
                return "";
            }
        }
    }

    public static String getSimOperatorName2(Context context) {
        if (RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        } else {
            try {
                return SynerenApplication.AppStatus.getTelephonyManager(context).getSimOperatorName();
            } catch (SecurityException e) {
                return "";
            }
        }
    }

    public static String getSimSerialNumber2(Context context) {
        if (RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        } else {
            try {
                return SynerenApplication.AppStatus.getTelephonyManager(context).getSimSerialNumber();
            } catch (SecurityException e) {
                return "";
            }
        }
    }

    /**
     * A denied permission is reported as SIM_STATE_ABSENT, so callers cannot tell a missing
     * permission apart from a missing SIM.
     */
    public static int getSimState2(Context context) {
        if (RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_STATE")) {
            return TelephonyManager.SIM_STATE_ABSENT;
        } else {
            try {
                return SynerenApplication.AppStatus.getTelephonyManager(context).getSimState();
            } catch (SecurityException e) {
                return TelephonyManager.SIM_STATE_ABSENT;
            }
        }
    }

    /**
     * A denied permission and a SecurityException both read as not roaming.
     */
    public static boolean isNetworkRoaming2(Context context) {
        if (RequiredSettingsChecker.isPermissionDenied(context, "android.permission.READ_PHONE_STATE")) {
            return false;
        } else {
            try {
                return SynerenApplication.AppStatus.getTelephonyManager(context).isNetworkRoaming();
            } catch (SecurityException e) {
                return false;
            }
        }
    }

}
