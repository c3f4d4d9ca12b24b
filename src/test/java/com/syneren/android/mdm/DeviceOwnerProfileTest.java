package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.model.ProfileTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device-owner setting profile: the disallow_* restrictions, screen capture and the permission policy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class DeviceOwnerProfileTest {

    /** The restrictions that a device owner keeps by default, and that a reset puts back. */
    private static final String[][] DEFAULT_ON = {
            {"disallow_add_user", UserManager.DISALLOW_ADD_USER},
            {"disallow_debugging_features", UserManager.DISALLOW_DEBUGGING_FEATURES},
            {"disallow_factory_reset", UserManager.DISALLOW_FACTORY_RESET},
            {"disallow_install_unknown_sources", UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES},
            {"disallow_modify_accounts", UserManager.DISALLOW_MODIFY_ACCOUNTS},
            {"disallow_safe_boot", UserManager.DISALLOW_SAFE_BOOT}};
    /** The restrictions that a device owner leaves off by default, and that a reset lifts. */
    private static final String[][] DEFAULT_OFF = {
            {"disallow_config_mobile_networks", UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS},
            {"disallow_data_roaming", UserManager.DISALLOW_DATA_ROAMING},
            {"disallow_network_reset", UserManager.DISALLOW_NETWORK_RESET},
            {"disallow_remove_user", UserManager.DISALLOW_REMOVE_USER},
            {"disallow_sms", UserManager.DISALLOW_SMS},
            {"disallow_uninstall_apps", UserManager.DISALLOW_UNINSTALL_APPS}};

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
        // The device as enrolment leaves it: the default device-owner restrictions are on.
        for (String[] pair : DEFAULT_ON) {
            dpm.addUserRestriction(admin, pair[1]);
        }
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    private void assertRestrictions(String[][] restrictions, boolean expected) {
        for (String[] pair : restrictions) {
            assertEquals(pair[1], expected, userManager.hasUserRestriction(pair[1]));
            assertEquals(pair[0], expected, PrefsHelper.getBoolean(app, pair[0], !expected));
        }
    }

    @Test
    public void restrictionsScreenCaptureAndPermissionPolicyApplyAndReset() throws Exception {
        Object[] items = new Object[2 * (DEFAULT_ON.length + DEFAULT_OFF.length) + 4];
        int i = 0;
        for (String[] pair : DEFAULT_ON) {
            items[i++] = pair[0];
            items[i++] = new JSONObject().put("status", false);
        }
        for (String[] pair : DEFAULT_OFF) {
            items[i++] = pair[0];
            items[i++] = new JSONObject().put("status", true);
        }
        items[i++] = "screen_capture_disabled";
        items[i++] = new JSONObject().put("status", true);
        items[i++] = "application_permission_policy";
        items[i] = new JSONObject().put("state", "grant");

        JSONObject result = Profiles.install(pipeline, "InstallAndroidDeviceOwnerSettingProfile",
                Profiles.profile("p-owner", 1, items));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(ProfileTable.ProfileType.DEVICE_OWNER_SETTING,
                ProfileTable.getProfileByUuidAndVersion(app, "p-owner", 1).getType());
        assertRestrictions(DEFAULT_ON, false);
        assertRestrictions(DEFAULT_OFF, true);
        assertTrue(dpm.getScreenCaptureDisabled(admin));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));

        assertEquals("true", Profiles.remove(pipeline, "p-owner", 1).getString("Status"));

        assertRestrictions(DEFAULT_ON, true);
        assertRestrictions(DEFAULT_OFF, false);
        assertFalse(dpm.getScreenCaptureDisabled(admin));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_PROMPT, dpm.getPermissionPolicy(admin));
    }
}
