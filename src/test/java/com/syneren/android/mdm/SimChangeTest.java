package com.syneren.android.mdm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.syneren.android.mdm.activity.SimCardChangeActivity;
import com.syneren.android.mdm.service.SynerenDeviceAdminService;
import com.syneren.android.mdm.syneren.DeviceInfo;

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
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

import app.prefs.InfoQueue;
import policy.SimCardChangePolicy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SIM change under the managed SimCardChangePolicy: the monitor thread that the monitor service
 * (SynerenDeviceAdminService) starts notices another number, reports it and, with block_screen,
 * shows SimCardChangeActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class SimChangeTest {

    private Pipeline pipeline;
    private Application app;
    private ShadowTelephonyManager sim;
    private ServiceController<SynerenDeviceAdminService> monitor;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        // The host: phone permissions granted, the assigned SIM in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        sim = shadowOf(app.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setLine1Number("09012345678");
        sim.setNetworkOperatorName("Carrier A");
    }

    @After
    public void tearDown() throws Exception {
        if (monitor != null) {
            monitor.destroy();
        }
        pipeline.stop();
    }

    private void install(String controlType) throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidManageProfile", Profiles.profile("p-sim", 1,
                "SimCardChangePolicy", new JSONObject().put("enabled", true).put("control_type", controlType)
                        .put("monitoring", true).put("uri", "https://mdm/sim")));
        assertEquals(result.toString(), "true", result.getString("Status"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the install started is not part of these tests
        }
    }

    private List<DeviceInfo> simReports() {
        List<DeviceInfo> out = new ArrayList<>();
        for (Object item : InfoQueue.getInfoQueue(app)) {
            if ("SimCardChangePolicy".equals(((DeviceInfo) item).getModel())) {
                out.add((DeviceInfo) item);
            }
        }
        return out;
    }

    /** Starts the monitor service as the system does and waits until the monitor thread's check reported. */
    private DeviceInfo startMonitorAndAwaitReport() throws Exception {
        monitor = Robolectric.buildService(SynerenDeviceAdminService.class).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10_000;
        while (simReports().isEmpty()) {
            assertTrue("no SIM change report", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return simReports().get(0);
    }

    private Intent awaitStartedActivity(Class<?> type, long ms) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (type.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                    return started;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void anotherSimIsReportedAndTheNoticeShown() throws Exception {
        install("block_screen");
        // The user puts in another SIM.
        sim.setLine1Number("08099998888");
        sim.setNetworkOperatorName("Carrier B");

        DeviceInfo report = startMonitorAndAwaitReport();

        assertEquals("https://mdm/sim", report.getDeviceId());
        assertTrue(report.isEnabled());
        JSONObject info = new JSONObject(report.getPassword()).getJSONObject("options").getJSONObject("sim_card_changed_info");
        assertEquals("09012345678", info.getString("assigned_phone_number"));
        assertEquals("08099998888", info.getString("current_phone_number"));
        assertEquals("Carrier B", info.getString("current_carrier"));
        assertTrue(SimCardChangePolicy2.isSimChangeViolation(app, false));

        Intent shown = awaitStartedActivity(SimCardChangeActivity.class, 5_000);
        assertTrue("SimCardChangeActivity not shown", shown != null);
        Activity notice = Robolectric.buildActivity(SimCardChangeActivity.class, shown).setup().get();
        List<String> texts = Screens.texts(notice);
        assertTrue(texts.toString(), texts.contains(notice.getString(R.string.sim_card_change_insert_message)));
    }

    /** With do_nothing the change is only reported: no violation, no notice. */
    @Test
    public void doNothingOnlyReports() throws Exception {
        install("do_nothing");
        sim.setLine1Number("08099998888");

        DeviceInfo report = startMonitorAndAwaitReport();

        assertTrue(report.isEnabled());
        assertFalse(SimCardChangePolicy2.isSimChangeViolation(app, false));
        assertEquals(null, awaitStartedActivity(SimCardChangeActivity.class, 3_000));
    }
}
