package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.DeviceViolationLockActivity;
import com.syneren.android.mdm.service.SynerenDeviceAdminService;
import com.syneren.android.mdm.service.SynerenLocationListenerService;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.prefs.InfoQueue;
import app.util.PrefsHelper;
import policy.CommandPolling;
import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Broadcasts the host sends while the monitor service (SynerenDeviceAdminService) runs: the
 * receivers it registers react as their code says, and a policy violation they find is queued and
 * sent to the URL the profile gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostTetheringManager.class, HostDevicePolicyManager.class})
public class DeviceReceiversTest {

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        stopMonitorService();
        pipeline.stop();
    }

    private static ServiceController<SynerenDeviceAdminService> monitorService;

    /** The monitor service as the app starts it; its receivers are registered in onCreate. */
    static void startMonitorService(Pipeline pipeline) throws Exception {
        monitorService = Robolectric.buildService(SynerenDeviceAdminService.class).create().startCommand(0, 1);
        pipeline.drive();
    }

    /** Ends the monitor service and so its monitor thread. */
    static void stopMonitorService() {
        if (monitorService != null) {
            monitorService.destroy();
            monitorService = null;
        }
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drives the app until the server received count requests on path. */
    static List<ManagementServer.Request> await(Pipeline pipeline, String path, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (pipeline.server().requests(path).size() < count) {
            if (!pipeline.drive()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("no " + path + " #" + count + " in " + pipeline.server().requests().size() + " requests");
                }
                Thread.sleep(20);
            }
        }
        return pipeline.server().requests(path);
    }

    private boolean awaitStartedActivity(String className) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static String alertInfo(ManagementServer.Request report) throws Exception {
        return new JSONObject(report.json().getString("Value")).getString("alert_info");
    }

    @Test
    public void violationsTheReceiversFindAreSentToTheProfileUrl() throws Exception {
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-violation", 1,
                "RestrictTethering", new JSONObject().put("status", true),
                "RestrictBluetooth", new JSONObject().put("status", true),
                "SetPolicyViolation", new JSONObject().put("status", true)
                        .put("uri", pipeline.server().baseUrl() + "/violations")));
        assertEquals(result.toString(), "true", result.getString("Status"));
        startMonitorService(pipeline);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        int stopsBefore = HostTetheringManager.stopRequests().size();

        // The user starts USB tethering, turns Bluetooth on and inserts an SD card; the host tells the app.
        HostTetheringManager.tether("rndis0");
        broadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED"));
        List<ManagementServer.Request> reports = await(pipeline, "/violations", 1);
        shadowOf(bluetooth).setEnabled(true);
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        reports = await(pipeline, "/violations", 2);
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/1A2B-3C4D")));
        reports = await(pipeline, "/violations", 3);

        // USB tethering (type 1) was stopped and Bluetooth turned off.
        List<Integer> stops = HostTetheringManager.stopRequests();
        assertEquals(List.of(1), stops.subList(stopsBefore, stops.size()));
        assertFalse(bluetooth.isEnabled());
        List<String> alerts = new ArrayList<>();
        for (ManagementServer.Request report : reports) {
            assertEquals(report.body, "SetPolicyViolation", report.json().getString("RequestType"));
            assertEquals("1", report.json().getString("Status"));
            assertEquals(Pipeline.DOMAIN, report.json().getString("Domain"));
            alerts.add(alertInfo(report));
        }
        assertEquals(List.of("wifi_tethering", "bluetooth_policy", "sd_card_policy"), alerts);
        // Each report left the queue once the server took it.
        assertEquals(0, InfoQueue.countInfoQueue(app));
        // Two seconds after a violation the violation lock screen comes up.
        assertTrue(awaitStartedActivity(DeviceViolationLockActivity.class.getName()));
    }

    @Test
    public void aReportTheServerRefusesStaysQueuedUntilTheNextSend() throws Exception {
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-sd", 1,
                "SetPolicyViolation", new JSONObject().put("status", true)
                        .put("uri", pipeline.server().baseUrl() + "/violations")));
        assertEquals(result.toString(), "true", result.getString("Status"));
        startMonitorService(pipeline);
        pipeline.server().answerNext("/violations", 500, "");

        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/1A2B-3C4D")));

        await(pipeline, "/violations", 1);
        assertEquals(1, InfoQueue.countInfoQueue(app));

        // The next connectivity change sends it again; the server takes it this time.
        broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await(pipeline, "/violations", 2);
        assertEquals(0, InfoQueue.countInfoQueue(app));
    }

    @Test
    public void tetheringWithoutTheRestrictionIsLeftAlone() throws Exception {
        startMonitorService(pipeline);

        HostTetheringManager.tether("rndis0");
        broadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED"));
        pipeline.drive();

        assertTrue(HostTetheringManager.stopRequests().isEmpty());
        assertEquals(0, InfoQueue.countInfoQueue(app));
    }

    @Test
    public void timeAndLocaleChanges() throws Exception {
        startMonitorService(pipeline);
        PrefsHelper.removeKey(app, "call_logs_last_send_time");
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);

        // The time change resets the call-log send time.
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        pipeline.drive();
        assertTrue(PrefsHelper.getLong(app, "call_logs_last_send_time", 0L) > 0L);

        // The locale change sets the default support messages of the new language.
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(app.getString(R.string.short_support_message),
                String.valueOf(dpm.getShortSupportMessage(DeviceAdminEventReceiver.getComponentName(app))));
        assertEquals(app.getString(R.string.long_support_message),
                String.valueOf(dpm.getLongSupportMessage(DeviceAdminEventReceiver.getComponentName(app))));
    }

    @Test
    public void networkBackResendsResultsAndSendsReadyAfterADay() throws Exception {
        startMonitorService(pipeline);
        // The server fails a command's Result and the retry of the same pass; the app keeps it.
        pipeline.server().answerNext("/result", 500, "");
        pipeline.server().answerNext("/result", 503, "");
        String id = pipeline.runCommand("NoSuchCommand", "").getString("CommandId");
        pipeline.awaitResult(id, 2);
        int readies = pipeline.server().requests("/ready").size();

        // The device was offline: its last command check is more than a day old when the
        // network comes back.
        CommandPolling.setCommandCheckLastTime(app, System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));

        JSONObject resent = pipeline.awaitResult(id, 3);
        assertEquals(id, resent.getString("CommandId"));
        await(pipeline, "/ready", readies + 1);
    }

    @Test
    public void locationCheckStartsItsServiceAndTheModeChangeTurnsLocationBackOn() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-location", 1,
                "LastKnownLocation", new JSONObject().put("status", true)
                        .put("uri", pipeline.server().baseUrl() + "/locations").put("notice_interval", 1)
                        .put("interval_time", "30")));
        assertEquals(result.toString(), "true", result.getString("Status"));
        assertTrue(pipeline.servicesNotRun().contains(SynerenLocationListenerService.class.getSimpleName()));
        startMonitorService(pipeline);

        // The user turns location off; Android tells the app that the location mode changed.
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(false);
        broadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));

        // As device owner the app asks for high accuracy again.
        assertTrue(locationManager.isLocationEnabled());
    }
}
