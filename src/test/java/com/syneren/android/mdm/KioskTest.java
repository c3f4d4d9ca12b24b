package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

import app.prefs.SharedPreferences2;
import kiosk.KioskController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dedicated device: the kiosk setting and the dedicated-device policies, installed and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class KioskTest {

    private static final String KIOSK_APP = "com.example.kiosk";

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
        InformationScreensTest.makeDeviceOwner();
        // Enrolment chose the dedicated-device setup.
        SharedPreferences2.putPreference(app, "is_dedicated_device", Boolean.TRUE);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    private HostDevicePolicyManager host() {
        return Shadow.extract(dpm);
    }

    private static JSONObject restrict() throws Exception {
        return new JSONObject().put("enabled", true).put("control_type", "restrict");
    }

    @Test
    public void dedicatedDeviceProfileLocksTheDeviceToTheKioskAppsAndRemoveReleasesIt() throws Exception {
        JSONObject kiosk = new JSONObject()
                .put("list", new JSONArray().put(new JSONObject().put("package_name", "com.example.allowed")))
                .put("default_app", KIOSK_APP);
        JSONObject result = Profiles.install(pipeline, "InstallAndroidDedicatedDeviceProfile",
                Profiles.profile("p-kiosk", 1,
                        "KioskSetting", kiosk,
                        "CreateWindowsPolicy", restrict(),
                        "FirstUseHintsPolicy", restrict(),
                        "KeyguardPolicy", restrict(),
                        "StatusBarPolicy", restrict(),
                        "SleepModePolicy", new JSONObject().put("enabled", true)
                                .put("control_type", "stay_on_while_plugged_in")
                                .put("plugged_type", "battery_plugged_ac,battery_plugged_usb")));

        assertEquals(result.toString(), "true", result.getString("Status"));
        List<String> lockTask = Arrays.asList(dpm.getLockTaskPackages(admin));
        assertTrue(lockTask.toString(), lockTask.containsAll(
                Arrays.asList("com.example.allowed", KIOSK_APP, app.getPackageName())));
        assertTrue(KioskController.isKioskActive(app));
        assertEquals(KIOSK_APP, KioskController.getInstance(app).getKioskPackage());
        assertTrue(app.getSystemService(UserManager.class).hasUserRestriction("no_create_windows"));
        assertEquals("1", Settings.Secure.getString(app.getContentResolver(), "skip_first_use_hints"));
        assertTrue(host().isKeyguardDisabled());
        assertTrue(host().isStatusBarDisabled());
        assertEquals("3", Settings.Global.getString(app.getContentResolver(), "stay_on_while_plugged_in"));

        assertEquals("true", Profiles.remove(pipeline, "p-kiosk", 1).getString("Status"));

        assertEquals(0, dpm.getLockTaskPackages(admin).length);
        assertFalse(KioskController.isKioskActive(app));
        assertFalse(app.getSystemService(UserManager.class).hasUserRestriction("no_create_windows"));
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), "skip_first_use_hints"));
        assertFalse(host().isKeyguardDisabled());
        assertFalse(host().isStatusBarDisabled());
        assertEquals("0", Settings.Global.getString(app.getContentResolver(), "stay_on_while_plugged_in"));
    }

    @Test
    public void lockTaskProfileGivesPackagesAndFeaturesToTheDeviceAndIsRefusedOnADedicatedDevice() throws Exception {
        JSONObject lockTask = new JSONObject()
                .put("list", new JSONArray().put(new JSONObject().put("package_name", "com.example.pinned")))
                .put("features", new JSONArray().put("home").put("notifications"));
        String profile = Profiles.profile("p-lock", 1, "LockTaskSetting", lockTask);

        // Lock task and the dedicated-device setup exclude each other.
        JSONObject refused = Profiles.install(pipeline, "InstallAndroidLockTaskProfile", profile);
        assertEquals("false", refused.getString("Status"));
        assertEquals(0, dpm.getLockTaskPackages(admin).length);

        SharedPreferences2.putPreference(app, "is_dedicated_device", Boolean.FALSE);
        JSONObject result = Profiles.install(pipeline, "InstallAndroidLockTaskProfile", profile);

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(Arrays.asList("com.example.pinned", app.getPackageName()),
                Arrays.asList(dpm.getLockTaskPackages(admin)));
        assertEquals(DevicePolicyManager.LOCK_TASK_FEATURE_HOME | DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS,
                dpm.getLockTaskFeatures(admin));

        assertEquals("true", Profiles.remove(pipeline, "p-lock", 1).getString("Status"));

        assertEquals(0, dpm.getLockTaskPackages(admin).length);
        assertEquals(0, dpm.getLockTaskFeatures(admin));
    }

    /** The host has an app with a launcher activity installed. */
    private void installApp(String packageName, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
    }

    @Test
    public void kioskHomeShowsTheAllowedAppsStartsTheKioskAppAndFollowsSettingChanges() throws Exception {
        installApp("com.example.allowed", "Allowed App");
        installApp(KIOSK_APP, "Kiosk App");
        installApp("com.example.other", "Other App");
        JSONObject kiosk = new JSONObject()
                .put("list", new JSONArray().put(new JSONObject().put("package_name", "com.example.allowed")))
                .put("default_app", KIOSK_APP);
        assertEquals("true", Profiles.install(pipeline, "InstallAndroidDedicatedDeviceProfile",
                Profiles.profile("p-home", 1, "KioskSetting", kiosk)).getString("Status"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Allowed App"));
        assertFalse(texts.toString(), texts.contains("Other App"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(KIOSK_APP, started.getComponent() != null
                ? started.getComponent().getPackageName() : started.getPackage());

        // A new kiosk setting reaches the open home screen through HOME_APP_NOTIFICATION.
        kiosk.put("list", new JSONArray().put(new JSONObject().put("package_name", "com.example.other")));
        assertEquals("true", Profiles.install(pipeline, "InstallAndroidDedicatedDeviceProfile",
                Profiles.profile("p-home", 2, "KioskSetting", kiosk)).getString("Status"));
        // The home screen reloads its list on a background task before it shows it again.
        InformationScreensTest.idleUntil(() -> Screens.texts(home).contains("Other App"));

        texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Other App"));
        assertFalse(texts.toString(), texts.contains("Allowed App"));
    }

    @Test
    public void kioskHomeOfThisAppEntersLockTaskAndABrokenKioskSettingLeavesTheKioskCleared() throws Exception {
        JSONObject kiosk = new JSONObject().put("list", new JSONArray()).put("default_app", app.getPackageName());
        assertEquals("true", Profiles.install(pipeline, "InstallAndroidDedicatedDeviceProfile",
                Profiles.profile("p-self", 1, "KioskSetting", kiosk)).getString("Status"));

        Robolectric.buildActivity(HomeActivity.class).setup();

        assertEquals(android.app.ActivityManager.LOCK_TASK_MODE_LOCKED,
                app.getSystemService(android.app.ActivityManager.class).getLockTaskModeState());

        JSONObject broken = Profiles.install(pipeline, "InstallAndroidDedicatedDeviceProfile",
                Profiles.profile("p-self", 2, "KioskSetting", "{not json"));

        assertEquals("false", broken.getString("Status"));
        assertTrue(broken.getString("Error"), broken.getString("Error").contains("json parse error"));
        assertFalse(KioskController.isKioskActive(app));
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
    }
}
