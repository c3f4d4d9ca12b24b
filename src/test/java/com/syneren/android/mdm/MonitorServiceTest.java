package com.syneren.android.mdm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.syneren.android.mdm.activity.ForceCommandActivity;
import com.syneren.android.mdm.service.SynerenAccessibilityService;
import com.syneren.android.mdm.syneren.manager.SetupStep;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.prefs.InfoQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the monitor service (SynerenDeviceAdminService) does on its own: the command-check and
 * send-info alarms it schedules, and its monitor thread (PolicyMonitorThread).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostTetheringManager.class, HostDevicePolicyManager.class})
public class MonitorServiceTest {

    private Pipeline pipeline;
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** The alarm the app set for a broadcast action, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void fire(String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(action);
        assertNotNull(action + " not scheduled", alarm);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commandCheckAlarmSendsReadyAndIsSetAgain() throws Exception {
        DeviceReceiversTest.startMonitorService(pipeline);
        int readies = pipeline.server().requests("/ready").size();

        fire("com.syneren.android.mdm.COMMAND_CHECK");

        DeviceReceiversTest.await(pipeline, "/ready", readies + 1);
        assertNotNull(alarm("com.syneren.android.mdm.COMMAND_CHECK"));
    }

    @Test
    public void sendInfoAlarmSendsTheReportsQueuedWhileOffline() throws Exception {
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-sd", 1,
                "SetPolicyViolation", new JSONObject().put("status", true)
                        .put("uri", pipeline.server().baseUrl() + "/violations")));
        assertEquals(result.toString(), "true", result.getString("Status"));
        DeviceReceiversTest.startMonitorService(pipeline);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // Offline, an SD card is inserted: the report waits in the queue.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        shadowOf(Looper.getMainLooper()).idle();
        pipeline.drive();
        assertEquals(1, InfoQueue.countInfoQueue(app));
        assertTrue(pipeline.server().requests("/violations").isEmpty());

        // The network is back; the send-info alarm sends the queue.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        fire("com.syneren.android.mdm.SYNEREN_SEND_INFO");

        JSONObject report = DeviceReceiversTest.await(pipeline, "/violations", 1).get(0).json();
        assertEquals("SetPolicyViolation", report.getString("RequestType"));
        assertEquals(0, InfoQueue.countInfoQueue(app));
        assertNotNull(alarm("com.syneren.android.mdm.SYNEREN_SEND_INFO"));
    }
}
