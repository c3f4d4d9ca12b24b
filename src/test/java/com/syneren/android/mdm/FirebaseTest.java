package com.syneren.android.mdm;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.google.firebase.auth.FirebaseAuth;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.DiagnosticsActivity;
import com.syneren.android.mdm.activity.SetupCompleteActivity;
import com.syneren.android.mdm.syneren.CommandLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.prefs.SharedPreferences2;
import app.util.PrefsHelper;
import standin.ManagementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Firebase parts: the BugReport command, the upload of the shared report to Firebase Storage
 * with the sign-in token from the server, and the diagnostics opt-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirebaseTest.BugreportingDevicePolicyManager.class)
public class FirebaseTest {

    /** The system's side of DevicePolicyManager.requestBugreport: it takes the request, or refuses it. */
    @Implements(DevicePolicyManager.class)
    public static class BugreportingDevicePolicyManager extends ShadowDevicePolicyManager {
        static final List<ComponentName> requests = new ArrayList<>();
        static boolean refuse;

        @Implementation
        protected boolean requestBugreport(ComponentName admin) {
            requests.add(admin);
            return !refuse;
        }
    }

    private static final String IMEI = "356938035643809";

    private Pipeline pipeline;
    private Application application;

    @Before
    public void setUp() throws Exception {
        BugreportingDevicePolicyManager.requests.clear();
        BugreportingDevicePolicyManager.refuse = false;
        // The Firebase session is process-wide; one left from an earlier test is dropped.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
        application = RuntimeEnvironment.getApplication();
        // The device has an IMEI and the app may read it.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(application.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        pipeline = Pipeline.start();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** Queues a BugReport command and runs the push, Ready and the command. */
    private String requestReport() throws Exception {
        String commandId = pipeline.server().queueCommand("BugReport", "");
        pipeline.push();
        pipeline.drive();
        return commandId;
    }

    /** What the system does once the user shared the report: the file goes to the device owner. */
    private void shareReport(byte[] bytes) {
        Uri uri = Uri.parse("content://com.android.shell.bugreport/bugreports/bugreport-" + UUID.randomUUID() + ".zip");
        shadowOf(application.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        Intent intent = new Intent("android.app.action.BUGREPORT_SHARE");
        intent.setDataAndType(uri, "application/vnd.android.bugreport");
        intent.putExtra("android.app.extra.BUGREPORT_HASH", "0123abcd");
        new DeviceAdminEventReceiver().onReceive(application, intent);
    }

    private static byte[] download(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private CommandLog bugReportLogEntry() {
        for (Object entry : app.prefs.CommandLog.queryLogs(application, true)) {
            CommandLog log = (CommandLog) entry;
            if (log.logMessageId != null && log.logMessageId == 14) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void bugReportIsRequestedAndItsUploadSentOnceShared() throws Exception {
        String commandId = requestReport();

        assertEquals(1, BugreportingDevicePolicyManager.requests.size());
        assertTrue(pipeline.results(commandId).isEmpty());

        shareReport("bug report".getBytes(StandardCharsets.UTF_8));
        JSONObject result = pipeline.awaitResult(commandId);

        assertEquals("true", result.getString("Status"));
        assertEquals("BugReport", result.getString("RequestType"));
        assertTrue(result.getString("Value").startsWith("http://127.0.0.1:"));
        assertEquals(3, bugReportLogEntry().status);
    }

    @Test
    public void firebaseTokenFromTheServerSignsIn() throws Exception {
        String first = requestReport();
        shareReport(new byte[]{1});
        assertEquals("true", pipeline.awaitResult(first).getString("Status"));

        List<ManagementServer.Request> tokenRequests = pipeline.server().requests("/firebase_token");
        assertEquals(1, tokenRequests.size());
        assertEquals(Pipeline.SYNEREN_KEY, tokenRequests.get(0).headers.get("SYNEREN_KEY"));
        assertFalse(PrefsHelper.getString(application, "fire_base_auth_token", "").isEmpty());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // The session stays: the next upload asks for no new token.
        String second = requestReport();
        shareReport(new byte[]{2});
        assertEquals("true", pipeline.awaitResult(second).getString("Status"));
        assertEquals(1, pipeline.server().requests("/firebase_token").size());
    }

    @Test
    public void uploadedReportIsServedAtItsDownloadAddress() throws Exception {
        byte[] report = "dumpstate: 42 sections".getBytes(StandardCharsets.UTF_8);
        String commandId = requestReport();
        shareReport(report);

        String address = pipeline.awaitResult(commandId).getString("Value");

        assertTrue(address, address.contains("bugreport%2F" + Pipeline.DOMAIN + "%2F" + IMEI + "%2F"));
        assertArrayEquals(report, download(address));
    }

    @Test
    public void uploadWithoutDomainSendsFailure() throws Exception {
        String commandId = requestReport();
        SharedPreferences2.putPreference(application, "domain", "");
        shareReport(new byte[]{3});

        JSONObject result = pipeline.awaitResult(commandId);

        assertEquals("false", result.getString("Status"));
        assertTrue(result.getString("Error"), result.getString("Error").startsWith("Can not upload bug report: "));
        assertTrue(pipeline.server().requests("/firebase_token").isEmpty());
    }

    @Test
    public void uploadWithoutATokenFromTheServerSendsFailure() throws Exception {
        String commandId = requestReport();
        // The server cannot hand out a sign-in token for now: every attempt of the app is refused.
        for (int i = 0; i < 6; i++) {
            pipeline.server().answerNext("/firebase_token", 503, "");
        }
        shareReport(new byte[]{5});

        DeviceReceiversTest.await(pipeline, "/firebase_token", 5);
        JSONObject result = pipeline.awaitResult(commandId);

        assertEquals("false", result.getString("Status"));
        assertTrue(result.getString("Error"), result.getString("Error").startsWith("Can not upload bug report: "));
        assertEquals(6, pipeline.server().requests("/firebase_token").size());
    }

    @Test
    public void refusedOrDeclinedBugReportSendsFailure() throws Exception {
        BugreportingDevicePolicyManager.refuse = true;
        JSONObject refused = pipeline.runCommand("BugReport", "");
        assertEquals("false", refused.getString("Status"));
        assertEquals("Can not request bug report.", refused.getString("Error"));
        // Nothing waits for a report now: a share is not uploaded.
        shareReport(new byte[]{4});
        pipeline.drive();
        assertTrue(pipeline.server().requests("/firebase_token").isEmpty());

        BugreportingDevicePolicyManager.refuse = false;
        String commandId = requestReport();
        new DeviceAdminEventReceiver().onReceive(application, new Intent("android.app.action.BUGREPORT_SHARING_DECLINED"));
        JSONObject declined = pipeline.awaitResult(commandId);

        assertEquals("false", declined.getString("Status"));
        assertEquals("Bug report sharing declined.", declined.getString("Error"));
        assertEquals(4, bugReportLogEntry().status);
    }

    @Test
    public void diagnosticsFollowsTheOptInAndSetupCompleteTurnsItOff() throws Exception {
        DiagnosticsActivity screen = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        CheckBox optIn = screen.findViewById(R.id.checkbox_diagnostics_enable);
        assertFalse(optIn.isChecked());

        ShadowLog.clear();
        optIn.performClick();

        assertTrue(PrefsHelper.getBoolean(application, "diagnostics_enabled", false));
        // Crashlytics writes its log only while collection is on: the reporter logged the device.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").size());
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).msg.contains(Pipeline.DOMAIN));

        Robolectric.buildActivity(SetupCompleteActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PrefsHelper.getBoolean(application, "diagnostics_enabled", true));
        CheckBox reopened = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get()
                .findViewById(R.id.checkbox_diagnostics_enable);
        assertFalse(reopened.isChecked());
    }
}
