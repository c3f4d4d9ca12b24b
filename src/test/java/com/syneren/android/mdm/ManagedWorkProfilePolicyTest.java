package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

import policy.AlwaysOnVpnWorkPolicy;
import policy.CommandLogDisplay;
import policy.CommandPolling;
import policy.MaximumTimeoffPolicy;
import policy.RestrictDisplayPolicy;
import policy.WorkAppOperationPolicy;
import policy.WorkCopyPastePolicy;

import static com.syneren.android.mdm.Profiles.policy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The managed profile's work-profile items, in the work profile of a personal device: the app is
 * the profile owner, as the host made it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class ManagedWorkProfilePolicyTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;
    private UserManager userManager;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.startAsProfileOwner();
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

    @Test
    public void workProfilePoliciesApplyAndReset() throws Exception {
        // The VPN app is installed.
        PackageInfo vpn = new PackageInfo();
        vpn.packageName = "com.example.vpn";
        vpn.applicationInfo = new ApplicationInfo();
        vpn.applicationInfo.packageName = vpn.packageName;
        shadowOf(app.getPackageManager()).installPackage(vpn);
        JSONObject result = Profiles.install(pipeline, "InstallAndroidManageProfile", Profiles.profile("p-work", 1,
                // The agent's command polling is not changed in a personal device's work profile.
                "CommandPollingSetting", new JSONObject().put("enabled", true).put("interval_time", 15),
                "CrossProfileCopyAndPastePolicy", policy("restrict").put("control_targets", new JSONArray().put("to_personal")),
                "NorleRiaModifyPolicy", policy("restrict"),
                "WorkAlwaysOnVpnPolicy", policy("restrict").put("package_name", "com.example.vpn").put("lockdown_enabled", true),
                "WorkAndroidBeamPolicy", policy("restrict"),
                "WorkAppOperationLogSetting", policy("all"),
                "WorkApplicationUninstallPolicy", policy("restrict"),
                "WorkCameraPolicy", policy("restrict"),
                "WorkCommandLogDisplaySetting", new JSONObject().put("enabled", false),
                "WorkCredentialsPolicy", policy("restrict"),
                "WorkGooglePlayManagedAccountSetting", new JSONObject().put("enabled", true),
                "WorkGooglePlayProtectPolicy", policy("restrict"),
                "WorkKeyguardSetting", policy("restrict").put("control_targets_selection", "individual_select")
                        .put("control_targets", new JSONArray().put("unredacted_notifications").put("trust_agents").put("fingerprint")),
                "WorkMaximumTimeOffSetting", policy("restrict").put("maximum_time_off_hours", 72),
                "WorkPasswordFailedPolicy", policy("work_wipe").put("failures_num", 8),
                "WorkPasswordPolicy", policy("restrict").put("complexity", "medium"),
                "WorkRestrictDisplaySetting", new JSONObject().put("enabled", false),
                "WorkRuntimePermissionPolicy", policy("auto_deny"),
                "WorkScreenCapturePolicy", policy("restrict"),
                "WorkUnknownSourcesInstallPolicy", policy("restrict")));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertFalse(CommandPolling.getEnabled(app, false));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        assertEquals("com.example.vpn", dpm.getAlwaysOnVpnPackage(admin));
        assertTrue(dpm.isAlwaysOnVpnLockdownEnabled(admin));
        assertTrue(WorkAppOperationPolicy.getAppOperationEnabled(app, false));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS));
        assertTrue(dpm.getCameraDisabled(admin));
        assertFalse(CommandLogDisplay.getCommandLogDisplayEnabled(app, true));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_CREDENTIALS));
        assertTrue(dpm.getApplicationRestrictions(admin, "com.android.vending").containsKey("allowed_accounts"));
        assertTrue(userManager.hasUserRestriction(UserManager.ENSURE_VERIFY_APPS));
        assertEquals(DevicePolicyManager.KEYGUARD_DISABLE_UNREDACTED_NOTIFICATIONS
                        | DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS | DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT,
                dpm.getKeyguardDisabledFeatures(admin));
        assertEquals(72, MaximumTimeoffPolicy.getMaximumTimeoffSettingHours(app));
        assertEquals(8, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM, dpm.getRequiredPasswordComplexity());
        assertFalse(RestrictDisplayPolicy.getRestrictDisplayEnabled(app, true));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY, dpm.getPermissionPolicy(admin));
        assertTrue(dpm.getScreenCaptureDisabled(admin));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));

        assertEquals("true", Profiles.remove(pipeline, "p-work", 1).getString("Status"));

        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE));
        assertFalse(WorkCopyPastePolicy.getCopyAndPasteEnabled(app, true));
        assertEquals(null, dpm.getAlwaysOnVpnPackage(admin));
        assertFalse(AlwaysOnVpnWorkPolicy.getAlwaysOnVpnEnabled(app, true));
        assertFalse(WorkAppOperationPolicy.getAppOperationEnabled(app, true));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS));
        assertFalse(dpm.getCameraDisabled(admin));
        assertTrue(CommandLogDisplay.getCommandLogDisplayEnabled(app, false));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_CREDENTIALS));
        assertFalse(dpm.getApplicationRestrictions(admin, "com.android.vending").containsKey("allowed_accounts"));
        assertFalse(userManager.hasUserRestriction(UserManager.ENSURE_VERIFY_APPS));
        assertEquals(0, dpm.getKeyguardDisabledFeatures(admin));
        assertEquals(0, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(DevicePolicyManager.PASSWORD_COMPLEXITY_NONE, dpm.getRequiredPasswordComplexity());
        assertTrue(RestrictDisplayPolicy.getRestrictDisplayEnabled(app, false));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_PROMPT, dpm.getPermissionPolicy(admin));
        assertFalse(dpm.getScreenCaptureDisabled(admin));
        assertEquals(0L, CommandPolling.getInterval(app, 0L));
    }
}
