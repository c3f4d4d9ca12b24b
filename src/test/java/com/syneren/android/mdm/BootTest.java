package com.syneren.android.mdm;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syneren.android.mdm.service.SynerenDeviceAdminService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.prefs.SharedPreferences2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boot (DeviceBootReceiver, from the manifest): after setup the monitor service is started again,
 * and an earlier reauthentication that asked for a retry is run again (its token request reaches
 * the server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class BootTest {

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    private void boot(String action) {
        startedServices();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> startedServices() {
        List<String> out = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null) {
                out.add(started.getComponent().getClassName());
            }
        }
        return out;
    }

    private int authTokenRequests() {
        return pipeline.server().requests("/auth_token").size();
    }

    @Test
    public void bootRestartsTheMonitorServiceAndRetriesTheReauthentication() throws Exception {
        // An earlier reauthentication failed and asked for a retry.
        SharedPreferences2.putPreference(app, "retry_reauth", true);

        boot(Intent.ACTION_BOOT_COMPLETED);

        assertTrue(startedServices().contains(SynerenDeviceAdminService.class.getName()));
        long deadline = System.currentTimeMillis() + 10_000;
        while (authTokenRequests() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(1, authTokenRequests());
    }

    /** During a locked boot only the service starts; without a pending retry nothing is reauthenticated. */
    @Test
    public void lockedBootOnlyStartsTheServiceAndNoRetryMeansNoReauthentication() throws Exception {
        boot(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        assertTrue(startedServices().contains(SynerenDeviceAdminService.class.getName()));

        boot(Intent.ACTION_BOOT_COMPLETED);
        Thread.sleep(500);
        assertEquals(0, authTokenRequests());
    }

    /** Before setup has completed, a boot starts no monitor service. */
    @Test
    public void bootBeforeSetupStartsNoService() throws Exception {
        SharedPreferences2.putPreference(app, "setup_complete", false);

        boot(Intent.ACTION_BOOT_COMPLETED);

        List<String> started = startedServices();
        assertTrue(started.toString(), !started.contains(SynerenDeviceAdminService.class.getName()));
    }
}
