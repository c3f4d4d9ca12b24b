package com.syneren.android.mdm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.DeviceLimitActivity;
import com.syneren.android.mdm.activity.DeviceManagementActivity;
import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.syneren.command.profile.ProfileStateTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.SharedPreferences2;
import policy.BluetoothPolicy2;
import policy.CameraPolicy2;
import policy.PasswordPolicy2;
import policy.PolicyDispatcher;

import static com.syneren.android.mdm.InformationScreensTest.makeDeviceOwner;
import static com.syneren.android.mdm.InformationScreensTest.openSetting;
import static com.syneren.android.mdm.InformationScreensTest.saveProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The policy summary (stored policy2 values) and the legacy limit summary (PolicyDispatcher keys),
 * both with what DevicePolicyManager holds, opened from the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PolicyScreensTest {

    private Context context;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SharedPreferences2.putPreference(context, "setup_complete", true);
        ProfileStateTracker.refreshState(context);
        dpm = context.getSystemService(DevicePolicyManager.class);
        admin = new ComponentName(context, DeviceAdminEventReceiver.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void policySummaryShowsTheStoredPoliciesAndThePasswordRules() throws Exception {
        Activity empty = openSetting(context.getString(R.string.information_setting_list_device_management));
        assertTrue(empty instanceof DeviceManagementActivity);
        assertEquals(context.getString(R.string.profile_unset), text(empty, R.id.text_view_password_control_policy_setting));
        assertEquals(View.GONE, empty.findViewById(R.id.linear_layout_password_control_policy_length).getVisibility());
        assertEquals(context.getString(R.string.profile_allow), text(empty, R.id.text_view_restrict_camera));

        // What the password, camera and Bluetooth items of a managed profile store and apply.
        makeDeviceOwner();
        dpm.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        dpm.setPasswordMinimumLength(admin, 6);
        PasswordPolicy2.setPasswordEnabled(context, true);
        CameraPolicy2.setCameraEnabled(context, true);
        CameraPolicy2.setCameraControlType(context, "restrict");
        BluetoothPolicy2.setBluetoothEnabled(context, true);
        BluetoothPolicy2.setBluetoothControlType(context, "turn_off");

        Activity summary = openSetting(context.getString(R.string.information_setting_list_device_management));

        assertEquals(context.getString(R.string.password_quality_numeric),
                text(summary, R.id.text_view_password_control_policy_setting));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.linear_layout_password_control_policy_length).getVisibility());
        assertEquals(context.getString(R.string.password_min_set, 6), text(summary, R.id.text_view_password_control_policy_length));
        assertEquals(context.getString(R.string.profile_ban), text(summary, R.id.text_view_restrict_camera));
        assertEquals(context.getString(R.string.profile_ban), text(summary, R.id.text_view_bluetooth_policy));
        assertEquals(context.getString(R.string.profile_allow), text(summary, R.id.text_view_tethering_policy));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.linear_layout_runtime_permission).getVisibility());
    }

    @Test
    public void legacyLimitSummaryShowsTheDeviceSettingKeys() throws Exception {
        saveProfile("device-setting-uuid", "Device settings", ProfileTable.ProfileType.DEVICE_SETTING);
        ProfileStateTracker.refreshState(context);
        makeDeviceOwner();
        dpm.setMaximumFailedPasswordsForWipe(admin, 5);
        PolicyDispatcher.setPolicyBoolean(context, "camera_restrict", true);
        PolicyDispatcher.setPolicyBoolean(context, "location_check", true);
        PolicyDispatcher.setPolicyInt(context, "location_notice_interval", 1);
        PolicyDispatcher.setPolicyString(context, "location_notice_start", "09:00");
        PolicyDispatcher.setPolicyString(context, "location_notice_end", "18:00");
        PolicyDispatcher.setPolicyString(context, "location_interval_time", "30");
        PolicyDispatcher.setPolicyString(context, "location_interval_weekday_cycle", "1,2,9");

        Activity limits = openSetting(context.getString(R.string.information_setting_list_device_limit));

        assertTrue(limits instanceof DeviceLimitActivity);
        assertEquals(context.getString(R.string.profile_unset), text(limits, R.id.text_view_password_restrict));
        assertEquals(context.getString(R.string.password_history_set, 5), text(limits, R.id.text_view_password_history_set));
        assertEquals(context.getString(R.string.profile_ban), text(limits, R.id.text_view_restrict_camera));
        assertEquals(context.getString(R.string.profile_allow), text(limits, R.id.text_view_restrict_bluetooth));
        assertEquals(context.getString(R.string.profile_retrieving), text(limits, R.id.text_view_location_check));
        assertEquals(context.getString(R.string.location_fixed_date), text(limits, R.id.text_view_location_notice_type));
        assertEquals("09:00", text(limits, R.id.text_view_location_notice_start));
        assertEquals("18:00", text(limits, R.id.text_view_location_notice_end));
        assertEquals(context.getString(R.string.location_interval, "30"), text(limits, R.id.text_view_location_notice_interval));
        assertEquals(context.getString(R.string.monday) + "/" + context.getString(R.string.tuesday),
                text(limits, R.id.text_view_location_notice_weekday));
        assertEquals(View.VISIBLE, limits.findViewById(R.id.linear_layout_device_owner_all).getVisibility());
        assertEquals(View.VISIBLE, limits.findViewById(R.id.local_lock).getVisibility());
    }

    @Test
    public void legacyLimitSummaryShowsTheLockTimeThatAPasswordItemInstalled() throws Exception {
        Pipeline pipeline = Pipeline.start();
        try {
            JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-lock", 1,
                    "SetPasswordPolicy", new JSONObject().put("status", true).put("lock_time", 7)));
            assertEquals(result.toString(), "true", result.getString("Status"));

            Activity limits = openSetting(context.getString(R.string.information_setting_list_device_limit));

            assertTrue(text(limits, R.id.text_view_password_restrict),
                    text(limits, R.id.text_view_password_restrict).contains("7 minutes"));
        } finally {
            pipeline.stop();
        }
    }
}
