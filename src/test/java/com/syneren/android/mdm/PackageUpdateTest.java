package com.syneren.android.mdm;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.service.SynerenDeviceAdminService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

import app.delegation.DelegationManager;
import app.prefs.SharedPreferences2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Package added or removed, through the receiver that the monitor service
 * (SynerenDeviceAdminService) registers: a new app gets the always-on VPN, the delegated scopes and
 * the app-setting permission grants stored for it, a
 * kiosk home app added or removed is told to the kiosk home, and the monitor service is started
 * (ServiceLauncher.startSynerenService) when it does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class PackageUpdateTest {

    private static final String CERT_APP = "com.example.certs";
    private static final String KIOSK_APP = "com.example.kiosk";
    private static final String VPN_APP = "com.example.vpn";
    private static final String MAIL_APP = "com.example.mail";

    private Pipeline pipeline;
    private Application app;
    private ServiceController<SynerenDeviceAdminService> monitor;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        InformationScreensTest.makeDeviceOwner();
        // Enrolment chose the dedicated-device setup.
        SharedPreferences2.putPreference(app, "is_dedicated_device", Boolean.TRUE);
    }

    @After
    public void tearDown() throws Exception {
        if (monitor != null) {
            monitor.destroy();
        }
        pipeline.stop();
    }

    /** The host installs (or removes) a package and sends the system's package broadcast. */
    private void packageBroadcast(String action, String packageName, boolean replacing) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        } else {
            shadowOf(app.getPackageManager()).removePackage(packageName);
        }
        app.sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int homeNotifications() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.syneren.android.mdm.HOME_APP_NOTIFICATION".equals(intent.getAction())
                    && intent.getIntExtra("notification_type", 0) == 12) {
                n++;
            }
        }
        return n;
    }

    private boolean startedMainService() {
        Intent started;
        boolean found = false;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && SynerenDeviceAdminService.class.getName().equals(started.getComponent().getClassName())) {
                found = true;
            }
        }
        return found;
    }

    @Test
    public void newAppGetsItsPoliciesAndKioskHomeAppsAreToldToTheHome() throws Exception {
        // What enrolment's device profile stored: the certificate-install scope for one app.
        DelegationManager.create(app).savePrivileges(new JSONArray().put(new JSONObject()
                .put("product_id", CERT_APP).put("privileges", new JSONArray().put("DELEGATION_CERT_INSTALL"))));
        JSONObject kiosk = new JSONObject()
                .put("list", new JSONArray().put(new JSONObject().put("package_name", KIOSK_APP)))
                .put("default_app", KIOSK_APP);
        JSONObject result = Profiles.install(pipeline, "InstallAndroidDedicatedDeviceProfile",
                Profiles.profile("p-kiosk", 1, "KioskSetting", kiosk));
        assertEquals(result.toString(), "true", result.getString("Status"));
        // Always-on VPN for an app that is not installed yet: the device refuses it for now.
        result = Profiles.install(pipeline, "InstallAndroidManageProfile", Profiles.profile("p-vpn", 1,
                "AlwaysOnVpnPolicy", new JSONObject().put("enabled", true).put("control_type", "restrict")
                        .put("package_name", VPN_APP).put("lockdown_enabled", true)));
        assertEquals(result.toString(), "true", result.getString("Status"));
        monitor = Robolectric.buildService(SynerenDeviceAdminService.class).create();
        pipeline.drive();
        startedMainService();
        int told = homeNotifications();

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, CERT_APP, false);

        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        assertNull(dpm.getAlwaysOnVpnPackage(admin));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, VPN_APP, false);
        assertEquals(VPN_APP, dpm.getAlwaysOnVpnPackage(admin));
        assertEquals(List.of(DevicePolicyManager.DELEGATION_CERT_INSTALL), dpm.getDelegatedScopes(admin, CERT_APP));
        assertEquals(told, homeNotifications());
        assertTrue(startedMainService());

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, KIOSK_APP, false);
        assertEquals(told + 1, homeNotifications());
        // An update (the added half of a replace) is neither an install nor a removal.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, KIOSK_APP, true);
        assertEquals(told + 1, homeNotifications());
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, KIOSK_APP, false);
        assertEquals(told + 2, homeNotifications());
    }

    /** The app-setting grants of an app are applied again when the app comes back after an uninstall. */
    @Test
    public void appSettingGrantsAreAppliedWhenTheAppIsInstalledAgain() throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidAppSettingProfile", Profiles.profile("p-app", 1,
                "SetAppSettingProfile", new JSONObject().put("product_id", MAIL_APP)
                        .put("permissions", new JSONArray().put(new JSONObject()
                                .put("permission_id", Manifest.permission.READ_CONTACTS).put("state", "granted")))
                        .put("restrictions", new JSONArray())));
        assertEquals(result.toString(), "true", result.getString("Status"));
        monitor = Robolectric.buildService(SynerenDeviceAdminService.class).create();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);

        // The user uninstalls the app; Android forgets its permission state.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MAIL_APP, false);
        dpm.setPermissionGrantState(admin, MAIL_APP, Manifest.permission.READ_CONTACTS,
                DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, MAIL_APP, false);

        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, MAIL_APP, Manifest.permission.READ_CONTACTS));
    }
}
