package com.syneren.android.mdm;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.SystemClock;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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

import standin.ManagementServer;

import policy.AccountModifyPolicy2;
import policy.AgentDeletePolicy;
import policy.AppOperationPolicy;
import policy.ApplicationUsePolicy2;
import policy.CommandLogDisplay;
import policy.CommandPolling;
import policy.EmergencyDevicePolicy2;
import policy.PolicyDispatcher;
import policy.RestrictDisplayPolicy;
import policy.SettingsApplication;
import policy.ShortSupportMessage;
import policy.StorageEncryptionPolicy2;
import policy.UserAddPolicy2;
import policy.UserRemovePolicy2;

import static com.syneren.android.mdm.Profiles.policy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The managed profile (InstallAndroidManageProfile), part 2: security, app, user, agent and
 * support-message items on a device owner, installed and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostDevicePolicyManager.class, HostStorageStatsManager.class})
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

    @Test
    public void appPoliciesApplyAndReset() throws Exception {
        String alerts = pipeline.server().baseUrl() + "/alerts";
        JSONObject result = install("p-apps",
                "ApplicationUninstallPolicy", policy("restrict"),
                "ApplicationUsePolicy", policy("blacklist").put("monitoring", true).put("uri", alerts)
                        .put("identifier_blacklist", new JSONArray().put("com.example.game")),
                "SettingsApplicationPolicy", policy("restrict"),
                "UnknownSourcesInstallPolicy", policy("restrict"));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));
        assertTrue(SettingsApplication.getEnabled(app, false));
        // The app-use guard reads the list through PolicyDispatcher.
        assertEquals("blacklist", ApplicationUsePolicy2.getApplicationUseControlType(app, ""));
        assertTrue(PolicyDispatcher.getPolicyString(app, "app_use_identifier_blacklist", "").contains("com.example.game"));
        assertEquals(alerts, PolicyDispatcher.getPolicyString(app, "app_use_uri", ""));
        // The app-use status went to the policy's address.
        pipeline.drive();
        assertTrue(reportTypes("/alerts").toString(), reportTypes("/alerts").contains("ApplicationUsePolicy"));

        assertEquals("true", Profiles.remove(pipeline, "p-apps", 1).getString("Status"));

        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS));
        // A device owner keeps unknown sources blocked once the profile is gone.
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));
        assertFalse(SettingsApplication.getEnabled(app, true));
        assertFalse(ApplicationUsePolicy2.getApplicationUseEnabled(app, true));
        assertEquals("", ApplicationUsePolicy2.getApplicationUseIdentifierBlacklist(app, "x"));
    }

    @Test
    public void userPoliciesApplyAndReset() throws Exception {
        JSONObject result = install("p-users",
                "AccountModifyPolicy", policy("restrict"),
                "UserAddPolicy", policy("restrict"),
                "UserRemovePolicy", policy("restrict"));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_ADD_USER));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_REMOVE_USER));

        assertEquals("true", Profiles.remove(pipeline, "p-users", 1).getString("Status"));

        // On a device owner, removing the profile leaves adding users and modifying accounts
        // restricted (the owner's defaults); removing users is allowed again.
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_ADD_USER));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_REMOVE_USER));
        assertFalse(AccountModifyPolicy2.isAccountModifyEnabled(app));
        assertFalse(UserAddPolicy2.isUserAddEnabled(app, true));
        assertFalse(UserRemovePolicy2.isUserRemoveEnabled(app, true));
    }

    @Test
    public void accountRestrictionWithListedAccountsLeavesOnlyGoogleAccountsManageable() throws Exception {
        // The host's account authenticators.
        for (String type : new String[]{"com.google", "com.bar.chat", "com.bar.mail"}) {
            shadowOf(AccountManager.get(app)).addAuthenticator(type);
        }

        JSONObject result = install("p-accounts", "AccountModifyPolicy", policy("restrict")
                .put("restricted_accounts", new JSONArray().put("com.bar.chat")));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(Set.of("com.bar.chat", "com.bar.mail"), Set.of(dpm.getAccountTypesWithManagementDisabled()));
    }

    @Test
    public void agentSettingsApplyAndReset() throws Exception {
        JSONObject result = install("p-agent",
                "CommandLogDisplaySetting", new JSONObject().put("enabled", false),
                "CommandPollingSetting", new JSONObject().put("enabled", true).put("interval_time", 15),
                "DeviceAdminRemovePolicy", policy("password").put("password", "s3cret"),
                "RestrictDisplaySetting", new JSONObject().put("enabled", false));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertFalse(CommandLogDisplay.getCommandLogDisplayEnabled(app, true));
        assertTrue(Profiles.updateBroadcasts("UpdateLog") > 0);
        assertTrue(CommandPolling.getEnabled(app, false));
        assertEquals(15L, CommandPolling.getInterval(app, 0));
        // The command check is due after the polling interval.
        assertEquals(15 * 60 * 1000L, commandCheckDelay());
        assertEquals("password", AgentDeletePolicy.getAgentDeletePolicy(app));
        assertEquals("s3cret", AgentDeletePolicy.getAgentDeletePassword(app, ""));
        assertFalse(RestrictDisplayPolicy.getRestrictDisplayEnabled(app, true));

        assertEquals("true", Profiles.remove(pipeline, "p-agent", 1).getString("Status"));

        assertTrue(CommandLogDisplay.getCommandLogDisplayEnabled(app, false));
        assertFalse(CommandPolling.getEnabled(app, true));
        assertEquals(60L, CommandPolling.getInterval(app, 0));
        assertFalse(AgentDeletePolicy.isAgentDeleteEnabled(app, true));
        assertEquals("block_screen", AgentDeletePolicy.getAgentDeletePolicy(app));
        assertTrue(RestrictDisplayPolicy.getRestrictDisplayEnabled(app, false));
    }

    private List<String> reportTypes(String path) {
        List<String> types = new ArrayList<>();
        for (ManagementServer.Request request : pipeline.server().requests(path)) {
            types.add(request.json().optString("RequestType"));
        }
        return types;
    }

    /** How long after now the app's command-check alarm fires. */
    private long commandCheckDelay() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.syneren.android.mdm.COMMAND_CHECK".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            }
        }
        throw new AssertionError("no command-check alarm");
    }

    @Test
    public void supportMessagesApplyAndReset() throws Exception {
        JSONObject result = install("p-msg",
                "ShortSupportMessageSetting", new JSONObject().put("enabled", true).put("customized_message", "Ask IT"),
                "LongSupportMessageSetting", new JSONObject().put("enabled", true)
                        .put("customized_message", "IT manages this phone. Call 1234."));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals("Ask IT", String.valueOf(dpm.getShortSupportMessage(admin)));
        assertEquals("IT manages this phone. Call 1234.", String.valueOf(dpm.getLongSupportMessage(admin)));
        assertTrue(ShortSupportMessage.getSupportMessageEnabled(app, false));

        assertEquals("true", Profiles.remove(pipeline, "p-msg", 1).getString("Status"));

        assertEquals(app.getString(R.string.short_support_message), String.valueOf(dpm.getShortSupportMessage(admin)));
        assertEquals(app.getString(R.string.long_support_message), String.valueOf(dpm.getLongSupportMessage(admin)));
        assertFalse(ShortSupportMessage.getSupportMessageEnabled(app, true));
    }

    @Test
    public void encryptionOnADeviceThatCannotEncryptFailsTheItem() throws Exception {
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED);

        JSONObject result = install("p-enc", "StorageEncryptionPolicy", policy("encryption"));

        assertEquals("false", result.getString("Status"));
        JSONObject item = new JSONArray(result.getString("Error")).getJSONObject(0);
        assertEquals("Encryption status is not inactive.", item.getString("msg"));
        assertFalse(StorageEncryptionPolicy2.isStorageEncryptionNecessary(app, true));
        assertFalse(dpm.getStorageEncryption(admin));
    }
}
