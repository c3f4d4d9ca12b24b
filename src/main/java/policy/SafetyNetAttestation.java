package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * SafetyNet attestation settings
 */
public abstract class SafetyNetAttestation {
	/**
	 * Has control type property
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @return true if this property is configured
	 */
	public static boolean hasSafetyNetControlType(Context context) {
		// The has* checks tell an unset key apart from one whose stored value equals a getter's
		// default, which the getters cannot do.
		return PrefsHelper.hasKey(context, "managed_safety_net_attestation_control_type");
	}

	/**
	 * True once setSafetyNetEnabled has stored a value, whether true or false.
	 */
	public static boolean hasSafetyNetEnabled(Context context) {
		return PrefsHelper.hasKey(context, "managed_safety_net_attestation_enabled");
	}

	/**
	 * True once setSafetyNetUri has stored a value under this key.
	 */
	public static boolean hasSafetyNetUri(Context context) {
		return PrefsHelper.hasKey(context, "managed_safety_net_attestation_uri");
	}


	/**
	 * Control type<br>
	 * <br>
	 * See ControlType
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static String getSafetyNetControlType(Context context, String defaultValue) {
		// Reads the same key that setSafetyNetControlType writes and clearSafetyNet removes.
		return PrefsHelper.getString(context, "managed_safety_net_attestation_control_type", defaultValue);
	}

	/**
	 * Enable or disable SafetyNet attestation.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static boolean getSafetyNetEnabled(Context context, boolean defaultValue) {
		return PrefsHelper.getBoolean(context, "managed_safety_net_attestation_enabled", defaultValue);
	}

	/**
	 * URI of SafetyNet attestation
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static String getSafetyNetUri(Context context, String defaultValue) {
		return PrefsHelper.getString(context, "managed_safety_net_attestation_uri", defaultValue);
	}

	/**
	 * Remove all settings
	 *
	 * @param context
	 * 			  A Context object for retrieve the setting
	 */
	public static void clearSafetyNet(Context context) {
		// Removes every key this class writes, including the level key written only by
		// setSafetyNetLevel. Any new key must be added here too, or it survives a clear.
		PrefsHelper.removeKey(context, "managed_safety_net_attestation_enabled");
		PrefsHelper.removeKey(context, "managed_safety_net_attestation_control_type");
		PrefsHelper.removeKey(context, "managed_safety_net_attestation_uri");
		PrefsHelper.removeKey(context, "managed_safety_net_attestation_level");
	}

	/**
	 * Set Level of safety net
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setSafetyNetLevel(Context context, String value) {
		// Written under the level key that clearSafetyNet also removes.
		PrefsHelper.putString(context, "managed_safety_net_attestation_level", value);
	}

	/**
	 * Control type<br>
	 * <br>
	 * See ControlType
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setSafetyNetControlType(Context context, String value) {
		// Must match the key read by getSafetyNetControlType and checked by
		// hasSafetyNetControlType.
		PrefsHelper.putString(context, "managed_safety_net_attestation_control_type", value);
	}

	/**
	 * Enable or disable SafetyNet attestation.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setSafetyNetEnabled(Context context, boolean value) {
		// Must match the key read by getSafetyNetEnabled and checked by hasSafetyNetEnabled.
		PrefsHelper.putBoolean(context, "managed_safety_net_attestation_enabled", value);
	}

	/**
	 * URI of SafetyNet attestation
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setSafetyNetUri(Context context, String value) {
		// Must match the key read by getSafetyNetUri and checked by hasSafetyNetUri.
		PrefsHelper.putString(context, "managed_safety_net_attestation_uri", value);
	}
}
