/*
 * Reads and writes the settings that govern removing this agent, each kept by PrefsHelper under
 * its own fixed key. Every getter takes the caller's fallback, except the control type, whose
 * fallback is worked out from device state. PolicyDispatcher reads and writes agent_delete_policy,
 * agent_delete_password and agent_delete_password_is_success through these methods when the
 * profile is managed.
 */
package policy;

import android.content.Context;
import app.util.DeviceOwnerUtil;
import app.util.BluetoothAndAdminPolicies;
import app.util.PrefsHelper;

public abstract class AgentDeletePolicy {

	/**
	 * The fallback is block_screen unless DeviceOwnerUtil.isDeviceOwnerApp2 or
	 * BluetoothAndAdminPolicies.hasDisableWifiPermission reports true; then it is restrict. A
	 * stored value takes over from either fallback. Note that restrict matches none of
	 * PolicyDispatcher's three isAgentDeletePolicy checks.
	 */
	public static String getAgentDeletePolicy(final Context context) {
		String defaultValue = ComplianceAction.block_screen.name();
		if (DeviceOwnerUtil.isDeviceOwnerApp2(context) || BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
			defaultValue = ComplianceAction.restrict.name();
		}
		return PrefsHelper.getString(context,
				"managed_device_admin_remove_control_type",
				defaultValue);
	}

	public static void setAgentDeletePolicy(final Context context, final String policy) {
		PrefsHelper.putString(context,
				"managed_device_admin_remove_control_type",
				policy);
	}

	public static boolean isAgentDeleteEnabled(final Context context, final boolean defaultValue) {
		return PrefsHelper.getBoolean(context,
				"managed_device_admin_remove_enabled",
				defaultValue);
	}

	public static void setAgentDeleteEnabled(final Context context, final boolean enable) {
		PrefsHelper.putBoolean(context,
				"managed_device_admin_remove_enabled",
				enable);
	}

	public static boolean isAgentDeleteSuccess(final Context context, final boolean defaultValue) {
		return PrefsHelper.getBoolean(context,
				"managed_device_admin_remove_is_success",
				defaultValue);
	}

	public static void setAgentDeleteSuccess(final Context context, final boolean defaultAble) {
		PrefsHelper.putBoolean(context,
				"managed_device_admin_remove_is_success",
				defaultAble);
	}

	/**
	 * The second argument is only the fallback returned while no password is stored under the key.
	 */
	public static String getAgentDeletePassword(final Context context, final String peasword) {
		return PrefsHelper.getString(context,
				"managed_device_admin_remove_password",
				peasword);
	}

	public static void setAgentDeletePassword(final Context context, final String password) {
		PrefsHelper.putString(context,
				"managed_device_admin_remove_password",
				password);
	}

	public static String getAgentDeleteUri(final Context context, final String uri) {
		return PrefsHelper.getString(context,
				"managed_device_admin_remove_uri",
				uri);
	}

	public static void setAgentDeleteUri(final Context context, final String uri) {
		PrefsHelper.putString(context,
				"managed_device_admin_remove_uri",
				uri);
	}

}
