package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.service.SynerenDeviceAdminService;
import com.syneren.android.mdm.syneren.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.prefs.InfoQueue;
import app.util.PolicyReporter;
import app.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App update (MyPackageUpdateReceiver, from the manifest): the system's MY_PACKAGE_REPLACED after
 * a newer version was installed runs the migrations for the version upgraded from, restarts the
 * monitor service and stores the new version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class AppUpdateTest {

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        InformationScreensTest.makeDeviceOwner();
        // What version 2.13.9 left: its version and two queued geofence reports, one without a time.
        PrefsHelper.putString(app, "application_version_name", "2.13.9");
        PolicyReporter.sendGeoFenceStatus(app, true, true, "", 35.0, 139.0, 0f, 10f, "https://mdm/geo");
        PolicyReporter.sendGeoFenceStatus(app, true, true, "2026-12-14T10:00:00+09:00", 35.0, 139.0, 0f, 10f, "https://mdm/geo");
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** The host installs the given version of this app and sends MY_PACKAGE_REPLACED. */
    private void update(String versionName) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        while (shadowOf(app).getNextStartedService() != null) {
            // what ran before the update is not part of these tests
        }
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> geofenceTimes() throws Exception {
        List<String> out = new ArrayList<>();
        for (Object item : InfoQueue.getInfoQueue(app)) {
            DeviceInfo info = (DeviceInfo) item;
            if ("GeoDeviceLockPolicy".equals(info.getModel())) {
                out.add(new JSONObject(info.getPassword()).getJSONObject("options")
                        .getJSONObject("geo_device_lock_info").getString("currenttimes"));
            }
        }
        return out;
    }

    private boolean monitorServiceStarted() {
        Intent started;
        boolean found = false;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            found |= started.getComponent() != null
                    && SynerenDeviceAdminService.class.getName().equals(started.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void updateFromAnOlderVersionRunsItsMigrations() throws Exception {
        // An installed app with an app-setting profile, whose managed configuration the old version left stale.
        android.content.pm.PackageInfo mail = new android.content.pm.PackageInfo();
        mail.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).installPackage(mail);
        JSONObject result = Profiles.install(pipeline, "InstallAndroidAppSettingProfile", Profiles.profile("p-app", 1,
                "SetAppSettingProfile", new JSONObject().put("product_id", "com.example.mail").put("permissions", new JSONArray())
                        .put("restrictions", new JSONArray().put(new JSONObject()
                                .put("key", "server").put("type", "string").put("value", "mail.example.com")))));
        assertEquals(result.toString(), "true", result.getString("Status"));
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        Bundle stale = new Bundle();
        stale.putString("server", "old.example.com");
        dpm.setApplicationRestrictions(admin, "com.example.mail", stale);

        update("2.16.1");

        assertTrue(monitorServiceStarted());
        assertEquals("2.16.1", PrefsHelper.getString(app, "application_version_name", ""));
        // Below 2161: queued geofence reports without a time are dropped.
        assertEquals(List.of("2026-12-14T10:00:00+09:00"), geofenceTimes());
        // Stored version key below 5: managed configurations are set again from the app-setting profiles.
        assertEquals("mail.example.com", dpm.getApplicationRestrictions(admin, "com.example.mail").getString("server"));
        // Below 2140: the support message is reset to the app's default.
        assertEquals(app.getString(R.string.short_support_message), String.valueOf(dpm.getShortSupportMessage(admin)));
    }

    /** A reinstall of the stored version migrates nothing; the service is still started. */
    @Test
    public void sameVersionMigratesNothing() throws Exception {
        PrefsHelper.putString(app, "application_version_name", "2.16.1");

        update("2.16.1");

        assertTrue(monitorServiceStarted());
        assertEquals(2, geofenceTimes().size());
        assertNull(app.getSystemService(DevicePolicyManager.class)
                .getShortSupportMessage(DeviceAdminEventReceiver.getComponentName(app)));
    }
}
