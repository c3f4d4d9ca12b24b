package com.syneren.android.mdm;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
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
import app.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private void start(boolean deviceOwner) throws Exception {
        pipeline = deviceOwner ? Pipeline.start() : Pipeline.startAsDeviceAdmin();
    }

    @After
    public void tearDown() throws Exception {
        DeviceReceiversTest.stopMonitorService();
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
        start(true);
        DeviceReceiversTest.startMonitorService(pipeline);
        int readies = pipeline.server().requests("/ready").size();

        fire("com.syneren.android.mdm.COMMAND_CHECK");

        DeviceReceiversTest.await(pipeline, "/ready", readies + 1);
        assertNotNull(alarm("com.syneren.android.mdm.COMMAND_CHECK"));
    }

    @Test
    public void sendInfoAlarmSendsTheReportsQueuedWhileOffline() throws Exception {
        start(true);
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-sd", 1,
                "SetPolicyViolation", new JSONObject().put("status", true)
                        .put("uri", pipeline.server().baseUrl() + "/violations")));
        assertEquals(result.toString(), "true", result.getString("Status"));
        DeviceReceiversTest.startMonitorService(pipeline);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // Offline, an SD card is inserted: the report waits in the queue.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/1A2B-3C4D")));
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

    /** A CA certificate by profile; without the enterprise API it waits for the user. */
    private void installPendingCertificate() throws Exception {
        byte[] ca;
        try (java.io.InputStream in = getClass().getResourceAsStream("/certs/ca.der")) {
            ca = in.readAllBytes();
        }
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-cert", 1,
                "CertInstall", new JSONObject().put("data", android.util.Base64.encodeToString(ca, android.util.Base64.NO_WRAP))
                        .put("data_type", "certificate").put("friendly_name", "Test CA")));
        assertEquals(result.toString(), "true", result.getString("Status"));
    }

    /** The host turns the app's accessibility service on and tells it the user opened an app. */
    private static void userOpens(String packageName, String className) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + SynerenAccessibilityService.class.getName());
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        Robolectric.buildService(SynerenAccessibilityService.class).create().get().onAccessibilityEvent(event);
    }

    /** Waits for the monitor thread to start an activity of the given class; returns its intent. */
    private Intent awaitStarted(Class<?> type) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    @Test
    public void monitorThreadSendsTheUserToAPendingCertificateInstall() throws Exception {
        // Without the enterprise API (device admin only), a certificate waits for the user.
        start(false);
        installPendingCertificate();
        userOpens("com.example.chat", "com.example.chat.MainActivity");

        DeviceReceiversTest.startMonitorService(pipeline);

        awaitStarted(ForceCommandActivity.class);
        assertEquals(SetupStep.INSTALL_CERTIFICATE.ordinal(), SynerenApplication.AppStatus.getSetupStep());
    }

    /**
     * While the pending certificate keeps the monitor loop on its own step, turning the
     * accessibility service off reaches the app through its accessibility listener, which sends
     * the user to the required settings.
     */
    @Test
    public void accessibilityTurnedOffSendsTheUserToTheRequiredSettings() throws Exception {
        start(false);
        installPendingCertificate();
        userOpens("com.example.chat", "com.example.chat.MainActivity");
        DeviceReceiversTest.startMonitorService(pipeline);
        awaitStarted(ForceCommandActivity.class);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        shadowOf(app.getSystemService(android.view.accessibility.AccessibilityManager.class)).setEnabled(false);

        long deadline = System.currentTimeMillis() + 15_000;
        while (awaitStarted(ForceCommandActivity.class).getIntExtra("ShowMessageAlert", -1)
                != SetupStep.REQUIRED_SETTINGS.ordinal()) {
            assertTrue("no REQUIRED_SETTINGS step", System.currentTimeMillis() < deadline);
        }
    }

    @Test
    public void monitorThreadBlocksTheDeviceOnceTheAdminIsTurnedOff() throws Exception {
        start(false);
        DeviceReceiversTest.startMonitorService(pipeline);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the service started before
        }

        // The user turns the app's device administrator off and goes on in another app.
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        dpm.removeActiveAdmin(com.syneren.android.mdm.activity.DeviceAdminEventReceiver.getComponentName(app));
        userOpens("com.example.chat", "com.example.chat.MainActivity");

        Intent intent = awaitStarted(com.syneren.android.mdm.activity.AdminBlockActivity.class);
        assertTrue(intent.getBooleanExtra("admin_invalid_info", false));
    }

    /**
     * An update from a version before usage access was needed raises usage_stats_function_changed
     * (MyPackageUpdateReceiver); the monitor loop then posts the usage-access prompt while the user
     * is in another app, and takes it down once the user granted usage access.
     */
    @Test
    public void afterTheUpdateTheMonitorThreadPromptsForUsageAccessUntilItIsGranted() throws Exception {
        start(false);
        // The host: usage access not granted yet (Android's default for it).
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OP_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        PrefsHelper.putString(app, "application_version_name", "2.4.0");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.16.1";
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.getBoolean(app, "usage_stats_function_changed", false));
        userOpens("com.example.chat", "com.example.chat.MainActivity");
        DeviceReceiversTest.startMonitorService(pipeline);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        Notification prompt = awaitNotification(notifications, true);
        Intent target = shadowOf(prompt.contentIntent).getSavedIntent();
        assertEquals(ForceCommandActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(SetupStep.REQUIRED_SETTINGS.ordinal(), target.getIntExtra("ShowMessageAlert", -1));

        // The user grants usage access.
        shadowOf(appOps).setMode(AppOpsManager.OP_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        awaitNotification(notifications, false);
        assertFalse(PrefsHelper.getBoolean(app, "usage_stats_function_changed", true));
    }

    /** Waits until the usage-access prompt is shown (or gone); returns it. */
    private static Notification awaitNotification(NotificationManager notifications, boolean shown) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = RuntimeEnvironment.getApplication().getString(R.string.update_usage_stats_notification_message);
            Notification notification = null;
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    notification = n;
                }
            }
            if ((notification != null) == shown) {
                return notification;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("usage-access prompt " + (shown ? "not shown" : "still shown"));
    }
}
