package com.syneren.android.mdm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.SystemClock;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import policy.AgentDeletePolicy;
import policy.AppOperationPolicy;
import policy.ApplicationUsePolicy2;
import policy.CommandLogDisplay;
import policy.CommandPolling;
import policy.EmergencyDevicePolicy2;
import policy.RestrictDisplayPolicy;
import policy.ShortSupportMessage;
import policy.StorageEncryptionPolicy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The managed profile (InstallAndroidManageProfile), part 2: security, app, user, agent and
 * support-message items on a device owner, installed and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class ManagedSecurityPolicyTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;
    private UserManager userManager;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        userManager = app.getSystemService(UserManager.class);
        admin = DeviceAdminEventReceiver.getComponentName(app);
        shadowOf(dpm).setActiveAdmin(admin);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    private static JSONObject policy(String controlType) throws Exception {
        return new JSONObject().put("enabled", true).put("control_type", controlType);
    }

    private JSONObject install(String uuid, Object... items) throws Exception {
        return Profiles.install(pipeline, "InstallAndroidManageProfile", Profiles.profile(uuid, 1, items));
    }

    @Test
    public void securityPoliciesApplyAndReset() throws Exception {
        // The device is not encrypted yet, so encryption can be asked for.
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        JSONObject result = install("p-sec",
                "AppOperationLogSetting", policy("all"),
                "CredentialsPolicy", policy("restrict"),
                "GooglePlayProtectPolicy", policy("restrict"),
                "GooglePlayManagedAccountSetting", new JSONObject().put("enabled", true),
                "EmergencyDevicePolicy", policy("device_lock").put("phone_number", "090-1234-5678")
                        .put("wipe_targets", new JSONArray().put("contacts")),
                "KeyguardSetting", policy("restrict").put("control_targets_selection", "individual_select")
                        .put("control_targets", new JSONArray().put("secure_camera").put("fingerprint")),
                "PasswordFailedPolicy", policy("device_wipe").put("failures_num", 10),
                "PasswordPolicy", policy("do_nothing").put("quality", "alphanumeric").put("min_length", 8)
                        .put("lock_time", 5),
                "RuntimePermissionPolicy", policy("auto_grant"),
                "StorageEncryptionPolicy", policy("encryption"));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertTrue(AppOperationPolicy.getAppOperationEnabled(app, false));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_CREDENTIALS));
        assertTrue(userManager.hasUserRestriction(UserManager.ENSURE_VERIFY_APPS));
        assertTrue(dpm.getApplicationRestrictions(admin, "com.android.vending").containsKey("allowed_accounts"));
        assertEquals("09012345678", EmergencyDevicePolicy2.getEmergencyDevicePhoneNumber(app, ""));
        assertEquals(DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA | DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT,
                dpm.getKeyguardDisabledFeatures(admin));
        assertEquals(10, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(8, dpm.getPasswordMinimumLength(admin));
        assertEquals(5 * 60 * 1000L, dpm.getMaximumTimeToLock(admin));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));
        assertTrue(StorageEncryptionPolicy2.isStorageEncryptionNecessary(app, false));
        assertTrue(dpm.getStorageEncryption(admin));

        assertEquals("true", Profiles.remove(pipeline, "p-sec", 1).getString("Status"));

        assertFalse(AppOperationPolicy.getAppOperationEnabled(app, true));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_CREDENTIALS));
        assertFalse(userManager.hasUserRestriction(UserManager.ENSURE_VERIFY_APPS));
        assertFalse(dpm.getApplicationRestrictions(admin, "com.android.vending").containsKey("allowed_accounts"));
        assertEquals("", EmergencyDevicePolicy2.getEmergencyDevicePhoneNumber(app, "x"));
        assertEquals(0, dpm.getKeyguardDisabledFeatures(admin));
        assertEquals(0, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(0L, dpm.getMaximumTimeToLock(admin));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_PROMPT, dpm.getPermissionPolicy(admin));
        assertFalse(dpm.getStorageEncryption(admin));
    }
}
