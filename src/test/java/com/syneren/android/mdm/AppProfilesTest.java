package com.syneren.android.mdm;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.model.ProfileTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.config.AppPolicy;
import app.prefs.AppSettingsDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App-setting profiles (permission grants, managed configuration) and app-restriction profiles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class AppProfilesTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        admin = DeviceAdminEventReceiver.getComponentName(app);
        shadowOf(dpm).setActiveAdmin(admin);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    @Test
    public void appSettingGrantsPermissionsAndKeepsTheManagedConfiguration() throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidAppSettingProfile", Profiles.profile("p-app", 1,
                "SetAppSettingProfile", new JSONObject().put("product_id", "com.example.mail")
                        .put("permissions", new JSONArray()
                                .put(new JSONObject().put("permission_id", Manifest.permission.READ_CONTACTS).put("state", "granted"))
                                .put(new JSONObject().put("permission_id", Manifest.permission.CAMERA).put("state", "denied")))
                        .put("restrictions", new JSONArray()
                                .put(new JSONObject().put("key", "server").put("type", "string").put("value", "mail.example.com")))));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(ProfileTable.ProfileType.APP_SETTINGS,
                ProfileTable.getProfileByUuidAndVersion(app, "p-app", 1).getType());
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, "com.example.mail", Manifest.permission.READ_CONTACTS));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED,
                dpm.getPermissionGrantState(admin, "com.example.mail", Manifest.permission.CAMERA));
        AppPolicy stored = AppSettingsDao.findByProductId(app, "com.example.mail");
        assertEquals("mail.example.com", stored.getGrants().getString("server"));

        assertEquals("true", Profiles.remove(pipeline, "p-app", 1).getString("Status"));

        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, "com.example.mail", Manifest.permission.READ_CONTACTS));
        assertNull(AppSettingsDao.findByProductId(app, "com.example.mail"));
    }

    @Test
    public void appSettingWithoutRestrictionsGrantsItsPermissions() throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidAppSettingProfile", Profiles.profile("p-perm", 1,
                "SetAppSettingProfile", new JSONObject().put("product_id", "com.example.mail").put("permissions",
                        new JSONArray().put(new JSONObject().put("permission_id", Manifest.permission.CAMERA).put("state", "granted")))));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, "com.example.mail", Manifest.permission.CAMERA));
        assertTrue(AppSettingsDao.findByProductId(app, "com.example.mail").getGrants().isEmpty());
    }

    @Test
    public void restrictAppsHidesBlacklistedAppsAndSetsThePersonalPlayPolicy() throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidLimitProfile", Profiles.profile("p-limit", 1,
                "RestrictApps", new JSONObject().put("blacklist", new JSONArray().put("com.example.game")),
                "PersonalPlayInstallableApps", new JSONObject().put("enabled", true)
                        .put("device_local_policy_personal", "allow_list")));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(ProfileTable.ProfileType.RESTRICT_APPS,
                ProfileTable.getProfileByUuidAndVersion(app, "p-limit", 1).getType());
        assertTrue(dpm.isApplicationHidden(admin, "com.example.game"));
        assertEquals("allow_list", dpm.getApplicationRestrictions(admin, "com.android.vending")
                .getString("device_local_policy_personal"));

        assertEquals("true", Profiles.remove(pipeline, "p-limit", 1).getString("Status"));

        assertFalse(dpm.isApplicationHidden(admin, "com.example.game"));
        assertFalse(dpm.getApplicationRestrictions(admin, "com.android.vending")
                .containsKey("device_local_policy_personal"));
    }

    @Test
    public void connectedAppsInAWorkProfile() throws Exception {
        // The host: this app owns a work profile instead of the device.
        shadowOf(dpm).setDeviceOwner(null);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(app.getSystemService(UserManager.class)).setManagedProfile(true);

        JSONObject result = Profiles.install(pipeline, "InstallAndroidLimitProfile", Profiles.profile("p-connected", 1,
                "ConnectedApps", new JSONObject().put("allow_list", new JSONArray().put("com.example.mail"))));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(Collections.singleton("com.example.mail"), dpm.getCrossProfilePackages(admin));

        assertEquals("true", Profiles.remove(pipeline, "p-connected", 1).getString("Status"));

        assertTrue(dpm.getCrossProfilePackages(admin).isEmpty());
    }
}
