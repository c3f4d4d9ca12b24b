package com.syneren.android.mdm;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.addplug.Result;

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

import java.util.ArrayList;
import java.util.List;

import app.analytics.ProvisioningManager;
import app.prefs.CommandResultDao;
import policy.PolicyDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DeviceManaged, DisableLocalLock, DeviceReboot and EnableAllSystemApps through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class DeviceStateCommandsTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
        ProvisioningManager.setDeviceComplete(false);
        ProvisioningManager.setDeviceSetupToken("");
    }

    /** Setup is marked complete only by the token that enrolment's ae_devices step kept. */
    @Test
    public void deviceManagedMatchesTheSetupToken() throws Exception {
        ProvisioningManager.setDeviceSetupToken("setup-token-1");

        JSONObject wrong = pipeline.runCommand("DeviceManaged",
                "{\"management_type\":\"managedDevice\",\"ae_device_setup_token\":\"other\"}");

        assertEquals("false", wrong.getString("Status"));
        assertEquals("managed device setup token unmatch.", wrong.getString("Error"));
        assertFalse(ProvisioningManager.isDeviceComplete());

        JSONObject right = pipeline.runCommand("DeviceManaged",
                "{\"management_type\":\"managedDevice\",\"ae_device_setup_token\":\"setup-token-1\"}");

        assertEquals("true", right.getString("Status"));
        assertTrue(ProvisioningManager.isDeviceComplete());
    }

    @Test
    public void disableLocalLockClearsTheLockAndClosesItsScreen() throws Exception {
        PolicyDispatcher.setPolicyBoolean(app, "is_local_lock_enabled", true);
        PolicyDispatcher.setPolicyInt(app, "local_lock_failed_count", 5);
        Activity lock = Robolectric.buildActivity(DeviceLockActivity.class).setup().get();

        JSONObject result = pipeline.runCommand("DisableLocalLock", "");

        assertEquals("true", result.getString("Status"));
        assertFalse(PolicyDispatcher.getPolicyBoolean(app, "is_local_lock_enabled", true));
        assertEquals(0, PolicyDispatcher.getPolicyInt(app, "local_lock_failed_count", -1));
        assertTrue(lock.isFinishing());
    }

    /**
     * The success is stored before the reboot and sent with the stored results after Ready (the
     * host's process does not go down, so that is the same worker pass).
     */
    @Test
    public void deviceRebootStoresItsResultBeforeRebooting() throws Exception {
        List<String> storedAtReboot = new ArrayList<>();
        List<Integer> sentAtReboot = new ArrayList<>();
        HostDevicePolicyManager host = Shadow.extract(dpm);
        String id = pipeline.server().queueCommand("DeviceReboot", "");
        host.setOnReboot(() -> {
            storedAtReboot.addAll(storedResults());
            sentAtReboot.add(pipeline.results(id).size());
        });

        pipeline.push();
        JSONObject result = pipeline.awaitResult(id);

        assertEquals(List.of(id), storedAtReboot);
        assertEquals(List.of(0), sentAtReboot);
        assertEquals("true", result.getString("Status"));
        assertTrue(storedResults().isEmpty());
    }

    @Test
    public void enableAllSystemAppsEnablesTheSystemApps() throws Exception {
        install("com.example.oem.camera", true);
        install("com.example.notes", false);

        JSONObject result = pipeline.runCommand("EnableAllSystemApps", "");

        assertEquals("true", result.getString("Status"));
        assertTrue(shadowOf(dpm).wasSystemAppEnabled("com.example.oem.camera"));
        assertFalse(shadowOf(dpm).wasSystemAppEnabled("com.example.notes"));
    }

    private void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<String> storedResults() {
        List<String> ids = new ArrayList<>();
        for (Result result : CommandResultDao.getAll(app)) {
            ids.add(result.getCommandId());
        }
        return ids;
    }
}
