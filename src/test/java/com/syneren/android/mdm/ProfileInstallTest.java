package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.model.UnprocessedProfileTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.config.ProfileData;
import app.util.PrefsHelper;
import util.EnvironmentCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** InstallProfile and RemoveProfile through the server stand-in and the command pipeline. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInstallTest {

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
        // The host: the device owner's admin is active with the policies its xml declares.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).grantPolicy(admin, DeviceAdminInfo.USES_POLICY_DISABLE_CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    @Test
    public void installStoresTheProfileAndRemoveResetsAndDeletesIt() throws Exception {
        JSONObject installed = pipeline.runCommand("InstallProfile",
                Profiles.profile("p-cam", 3, "RestrictCamera", new JSONObject().put("status", true)));

        assertEquals("true", installed.getString("Status"));
        JSONObject value = new JSONObject(installed.getString("Value"));
        assertEquals("p-cam", value.getString("profile_uuid"));
        assertEquals(3, value.getInt("profile_version"));
        ProfileData row = ProfileTable.getProfileByUuidAndVersion(app, "p-cam", 3);
        assertNotNull(row);
        assertEquals(ProfileTable.ProfileType.DEVICE_SETTING, row.getType());
        assertTrue(dpm.getCameraDisabled(admin));
        assertTrue(PrefsHelper.getBoolean(app, "camera_restrict", false));
        assertEquals(1, Profiles.updateBroadcasts("UpdateDeviceSettings"));

        JSONObject removed = Profiles.remove(pipeline, "p-cam", 3);

        assertEquals("true", removed.getString("Status"));
        assertNull(ProfileTable.getProfileByUuidAndVersion(app, "p-cam", 3));
        assertFalse(dpm.getCameraDisabled(admin));
        assertFalse(PrefsHelper.getBoolean(app, "camera_restrict", true));
        assertEquals(2, Profiles.updateBroadcasts("UpdateDeviceSettings"));
    }

    @Test
    public void itemWithBadParamsFailsTheProfileWithTheItemMessages() throws Exception {
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-bad", 1,
                "RestrictCamera", new JSONObject().put("status", true),
                "SetStorageEncryption", ""));

        assertEquals("false", result.getString("Status"));
        JSONArray items = new JSONArray(result.getString("Error"));
        assertEquals(2, items.length());
        JSONObject failed = items.getJSONObject(0);
        assertEquals("SetStorageEncryption", failed.getString("type"));
        assertEquals("FAILURE", failed.getString("status"));
        assertEquals("param is empty.", failed.getString("msg"));
        assertEquals("SUCCESS", items.getJSONObject(1).getString("status"));
        assertEquals("p-bad", new JSONObject(result.getString("Value")).getString("profile_uuid"));
        assertNull(ProfileTable.getProfileByUuidAndVersion(app, "p-bad", 1));
        assertTrue(UnprocessedProfileTable.getAllUnprocessedProfiles(app).isEmpty());
    }

    @Test
    public void anInterruptedInstallStaysUnprocessedWithItsReceiveAndStartTimes() throws Exception {
        long before = System.currentTimeMillis();
        EnvironmentCallback.skipProfileApply = true;
        pipeline.server().queueCommand("InstallProfile",
                Profiles.profile("p-cam", 3, "RestrictCamera", new JSONObject().put("status", true)));
        pipeline.push();
        pipeline.drive();
        long after = System.currentTimeMillis();

        List<ProfileData> pending = UnprocessedProfileTable.getAllUnprocessedProfiles(app);
        assertEquals(1, pending.size());
        assertEquals("p-cam", pending.get(0).getUuid());
        long receiveTime = pending.get(0).getReceiveTime();
        long startTime = pending.get(0).getStartTime();
        assertTrue(String.valueOf(receiveTime), before <= receiveTime && receiveTime <= after);
        assertTrue(String.valueOf(startTime), receiveTime <= startTime && startTime <= after);
    }

    @Test
    public void unmetPreconditionFailsEveryItemWithItsMessage() throws Exception {
        // The host: the app is an active device admin but not the device owner.
        shadowOf(dpm).setDeviceOwner(null);

        JSONObject result = Profiles.install(pipeline, "InstallAndroidServiceProfile", Profiles.profile("p-svc", 1,
                "WifiSetting", new JSONObject().put("ssid", "Office-WiFi")));

        assertEquals("false", result.getString("Status"));
        JSONObject item = new JSONArray(result.getString("Error")).getJSONObject(0);
        assertEquals("FAILURE", item.getString("status"));
        assertEquals("invalid device owner settings", item.getString("msg"));
        assertNull(ProfileTable.getProfileByUuidAndVersion(app, "p-svc", 1));
        assertTrue(app.getSystemService(android.net.wifi.WifiManager.class).getConfiguredNetworks().isEmpty());
    }
}
