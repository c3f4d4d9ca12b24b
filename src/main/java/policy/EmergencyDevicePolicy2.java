/*
 * Stores and reads emergency-device settings in app preferences through PrefsHelper, with one
 * private key constant per setting. Each getter passes its key and the caller's def to
 * PrefsHelper, and each setter writes the same key, so a value round-trips only when a getter and
 * a setter share a constant. The settings are independent: writing one never touches the others,
 * and nothing here checks phone numbers, URIs or control types.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class EmergencyDevicePolicy2{

    /**
     * Key strings are the persisted names; changing one makes the getter read a new key, so values
     * saved under the old name stop being seen.
     */
    private static final String MANAGED_EMERGENCY_DEVICE_CONTROL_TYPE = "managed_emergency_device_control_type";
    private static final String MANAGED_EMERGENCY_DEVICE_DISPLAY_MESSAGE = "managed_emergency_device_display_message";
    private static final String MANAGED_EMERGENCY_DEVICE_DISPLAY_PHONE_NUMBER = "managed_emergency_device_display_phone_number";
    private static final String MANAGED_EMERGENCY_DEVICE_ENABLED = "managed_emergency_device_enabled";
    private static final String MANAGED_EMERGENCY_DEVICE_PHONE_NUMBER = "managed_emergency_device_phone_number";
    private static final String MANAGED_EMERGENCY_DEVICE_URI = "managed_emergency_device_uri";
    private static final String MANAGED_EMERGENCY_DEVICE_WIPE_TARGETS = "managed_emergency_device_wipe_targets";
    private static final String MANAGED_EMERGENCY_IS_LOCAL_LOCK_MODE = "managed_emergency_is_local_lock_mode";

	/**
	 * Control type is kept as free text that callers compare themselves; def goes straight to
	 * PrefsHelper.
	 */
	public static String getEmergencyDeviceControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_EMERGENCY_DEVICE_CONTROL_TYPE, def);
	}

	public static String getEmergencyDeviceDisplayMessage(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_EMERGENCY_DEVICE_DISPLAY_MESSAGE, def);
	}

	/**
	 * The displayed phone number has its own key, apart from the one getEmergencyDevicePhoneNumber
	 * reads, so the two may hold different values.
	 */
	public static String getEmergencyDeviceDisplayPhoneNumber(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_EMERGENCY_DEVICE_DISPLAY_PHONE_NUMBER, def);
	}

	public static boolean isEmergencyDeviceEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_EMERGENCY_DEVICE_ENABLED, def);
	}

	public static String getEmergencyDevicePhoneNumber(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_EMERGENCY_DEVICE_PHONE_NUMBER, def);
	}

	public static String getEmergencyDeviceUri(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_EMERGENCY_DEVICE_URI, def);
	}

	/**
	 * Wipe targets are one opaque String; any list format inside it is up to the caller.
	 */
	public static String getEmergencyDeviceWipeTargets(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_EMERGENCY_DEVICE_WIPE_TARGETS, def);
	}

	/**
	 * Local lock mode lives under its own key, independent of the enabled flag.
	 */
	public static boolean isEmergencyLocalLockMode(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_EMERGENCY_IS_LOCAL_LOCK_MODE, def);
	}

	public static void setEmergencyDeviceControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_EMERGENCY_DEVICE_CONTROL_TYPE, value);
	}

	public static void setEmergencyDeviceDisplayMessage(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_EMERGENCY_DEVICE_DISPLAY_MESSAGE, value);
	}

	public static void setEmergencyDeviceDisplayPhoneNumber(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_EMERGENCY_DEVICE_DISPLAY_PHONE_NUMBER, value);
	}

	/**
	 * Writes only the flag; turning it off leaves the message, numbers, URI and wipe targets
	 * stored.
	 */
	public static void setEmergencyDeviceEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_EMERGENCY_DEVICE_ENABLED, value);
	}

	public static void setEmergencyLocalLockMode(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_EMERGENCY_IS_LOCAL_LOCK_MODE, value);
	}

	public static void setEmergencyDevicePhoneNumber(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_EMERGENCY_DEVICE_PHONE_NUMBER, value);
	}

	public static void setEmergencyDeviceUri(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_EMERGENCY_DEVICE_URI, value);
	}

	public static void setEmergencyDeviceWipeTargets(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_EMERGENCY_DEVICE_WIPE_TARGETS, value);
	}
}
