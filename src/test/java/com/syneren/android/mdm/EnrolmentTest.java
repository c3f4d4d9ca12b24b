package com.syneren.android.mdm;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.syneren.android.mdm.activity.InputActivity;
import com.syneren.android.mdm.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.SharedPreferences2;
import app.util.PrefsHelper;
import app.util.RequiredSettingsChecker;
import com.syneren.android.mdm.service.SynerenAccessibilityService;
import org.robolectric.shadows.ShadowAppOpsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enrolment with the management server, driven from InputActivity. */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {

    /** The host of res/values/environments.xml's entry for this machine. */
    static final String HOST = "127.0.0.1:18443";

    /**
     * Delivers a push to the app's Firebase messaging service, as the host does: to the service
     * that the manifest declares for the messaging event.
     */
    static void push() throws Exception {
        android.os.Bundle data = new android.os.Bundle();
        data.putString("from", "syneren-push");
        data.putString("google.message_id", "0:" + java.util.UUID.randomUUID());
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        Class<?> type = Class.forName(app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Robolectric.buildService(type.asSubclass(com.google.firebase.messaging.FirebaseMessagingService.class))
                .create().get().onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
    }

    /** Drives the app until an activity is started (by the application or by InputActivity). */
    static Intent awaitStarted(Application app, ActivityController<InputActivity> input, long deadline)
            throws Exception {
        Intent started = null;
        while (started == null && System.currentTimeMillis() < deadline) {
            drive(app);
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(input.get()).getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        return started;
    }

    /** Drives the app until the latest dialog shows this message; returns the message shown last. */
    static String awaitDialogMessage(Application app, String expected, long deadline) throws Exception {
        CharSequence message = null;
        while (System.currentTimeMillis() < deadline && !expected.equals(String.valueOf(message))) {
            drive(app);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            message = dialog == null ? null : shadowOf(dialog).getMessage();
            Thread.sleep(50);
        }
        return String.valueOf(message);
    }

    /** "METHOD /path" of each request the server got, in order. */
    static java.util.List<String> requestPaths(standin.ManagementServer server) {
        java.util.List<String> paths = new java.util.ArrayList<String>();
        for (standin.ManagementServer.Request r : server.requests()) {
            paths.add(r.method + " " + r.path);
        }
        return paths;
    }

    /** Runs the IntentServices the app started and idles the main looper. */
    static void drive(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), intent)
                        .create().handleIntent().destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's Google Services Framework settings provider: android_id only. */
    public static class Gservices extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"key", "value"});
            cursor.addRow(new Object[] {"android_id", "1234567890123"});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
                String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * What the host has done before setup: the accessibility service on, usage access, write
     * settings and all-files access allowed, the required runtime permissions granted.
     */
    static void hostSettingsDone() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, SynerenAccessibilityService.class).flattenToString());
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        for (String op : new String[] {AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.OPSTR_WRITE_SETTINGS,
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE}) {
            appOps.setMode(op, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        }
        shadowOf(app).grantPermissions(RequiredSettingsChecker.getRequiredPermissions());
    }

    /**
     * InputActivity's menu opens SettingsActivity; picking the environment there stores its URL as
     * the server setting, and InputActivity shows that host when it comes back.
     */
    @Test
    public void serverChosenInSettings() {
        hostSettingsDone();
        assertFalse(RequiredSettingsChecker.isRequiredSettingsPending(RuntimeEnvironment.getApplication()));
        ActivityController<InputActivity> input = Robolectric.buildActivity(InputActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(input.get().onOptionsItemSelected(new RoboMenuItem(R.id.MenuItem_Input_SelectServer)));
        Intent next = shadowOf(input.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        input.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference server = fragment.findPreference("setting_key_server");
        server.getOnPreferenceClickListener().onPreferenceClick(server);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("This machine", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);

        assertEquals("https://" + HOST, PrefsHelper.getString(RuntimeEnvironment.getApplication(), "server", ""));
        assertEquals("This machine", server.getSummary());

        input.start().resume();
        assertEquals(HOST, ((EditText) input.get().findViewById(R.id.EditText_Domain)).getText().toString());
    }

    /**
     * The host's state for a device-owner enrolment (settings done, the app device owner, the GSF
     * android_id, the FCM token an earlier registration left), the server setting on this machine;
     * then InputActivity with the fields entered and Next pressed.
     */
    static ActivityController<InputActivity> enterAndNext(String domain, String passcode, String account) {
        return enterAndNext(true, "fcm-token-1", domain, passcode, account);
    }

    /**
     * As enterAndNext, the app device owner or (deviceOwner false) an active device admin only,
     * with this FCM token stored (none if null).
     */
    static ActivityController<InputActivity> enterAndNext(boolean deviceOwner, String token, String domain,
            String passcode, String account) {
        hostSettingsDone();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName admin = com.syneren.android.mdm.activity.DeviceAdminEventReceiver.getComponentName(app);
        org.robolectric.shadows.ShadowDevicePolicyManager dpm = shadowOf(
                (android.app.admin.DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        if (deviceOwner) {
            dpm.setDeviceOwner(admin);
        } else {
            dpm.setActiveAdmin(admin);
        }
        Robolectric.setupContentProvider(Gservices.class, "com.google.android.gsf.gservices");
        if (token != null) {
            SharedPreferences2.putPreference(app, "deviceRegistrationID", token);
        }
        PrefsHelper.putString(app, "server", "https://" + HOST);
        ActivityController<InputActivity> input = Robolectric.buildActivity(InputActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) input.get().findViewById(R.id.EditText_Domain)).setText(domain);
        ((EditText) input.get().findViewById(R.id.EditText_Passcode)).setText(passcode);
        ((EditText) input.get().findViewById(R.id.EditText_SynerenAccount)).setText(account);
        input.get().findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    /**
     * What the host has installed for a managed Google Play account: the Play Store and Play
     * services apps, each at a version the DPC support library accepts without updating it.
     */
    static void hostPlayAppsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        long[] versions = {83301700L, Math.max(12800000L,
                com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)};
        String[] packages = {"com.android.vending", "com.google.android.gms"};
        for (int i = 0; i < packages.length; i++) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = packages[i];
            info.setLongVersionCode(versions[i]);
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * The app's first screen opened with the provisioning's admin extras naming a managed Google
     * Play account, as the provisioning hands them on.
     */
    static void openedWithManagedPlayAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        android.os.PersistableBundle extras = new android.os.PersistableBundle();
        extras.putString("account_name", "Android for Work");
        launch.putExtra(android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras);
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Empty domain and passcode: both fields show the code's message and nothing is sent. A server
     * that refuses the registration (409): the code's account message, setup left incomplete.
     */
    @Test
    public void mistakesLeaveSetupIncomplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.ManagementServer server = standin.ManagementServer.start(18443);
        try {
            ActivityController<InputActivity> input = enterAndNext("", "", "user1");
            String required = app.getString(R.string.Error_Require_Input);
            assertEquals(required, String.valueOf(((com.google.android.material.textfield.TextInputLayout)
                    input.get().findViewById(R.id.text_input_message)).getError()));
            assertEquals(required, String.valueOf(((com.google.android.material.textfield.TextInputLayout)
                    input.get().findViewById(R.id.text_input_message2)).getError()));
            Thread.sleep(300);
            assertTrue(server.requests().isEmpty());

            server.answerNext("/register_v2", 409, "{}");
            ((EditText) input.get().findViewById(R.id.EditText_Domain)).setText("example.co.jp");
            ((EditText) input.get().findViewById(R.id.EditText_Passcode)).setText("123456");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            input.get().findViewById(R.id.next).performClick();
            String refused = app.getString(R.string.dialog_syneren_account_msg_auth);
            assertEquals(refused, awaitDialogMessage(app, refused, System.currentTimeMillis() + 20000));
            assertTrue(server.requests("/ae_devices").isEmpty());
            assertFalse((boolean) SharedPreferences2.getPreference(app, "setup_complete", false));
        } finally {
            server.stop();
        }
    }

    /**
     * Device-owner enrolment with a managed Google Play account: the working environment ensured
     * (work authenticator enabled), initial profile, push token registration, the auth token, the
     * work account added with it, ae_devices, the DeviceManaged command through the push and the
     * Ready poll, registered; setup complete, the worker's Ready and the alarms,
     * SetupCompleteActivity, then the information tabs.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = HostWorkAccountService.class)
    public void enrolmentAsDeviceOwner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.ManagementServer server = standin.ManagementServer.start(18443);
        try {
            hostPlayAppsInstalled();
            openedWithManagedPlayAccount();
            ActivityController<InputActivity> input = enterAndNext("example.co.jp", "123456", "user1");
            boolean pushed = false;
            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline
                    && !(boolean) SharedPreferences2.getPreference(app, "setup_complete", false)) {
                if (!pushed && !server.requests("/ae_devices").isEmpty()) {
                    push();
                    pushed = true;
                }
                drive(app);
                Thread.sleep(50);
            }

            assertEquals(java.util.Arrays.asList("POST /initial_profile", "POST /register_v2", "POST /auth_token",
                    "POST /ae_devices", "POST /ready", "POST /result", "POST /registered_v2"), requestPaths(server));
            android.accounts.Account[] work = android.accounts.AccountManager.get(app)
                    .getAccountsByType("com.google.work");
            assertEquals(1, work.length);
            assertEquals(work[0].name, SharedPreferences2.getPreference(app, "provisioning_add_play_account_name", ""));
            assertEquals("fcm-token-1", server.requests("/register_v2").get(0).json().getString("registration_id"));
            assertEquals("user1", server.requests("/initial_profile").get(0).json().getString("syneren_account"));
            assertFalse(((String) SharedPreferences2.getPreference(app, "syneren_key", "")).isEmpty());
            assertTrue((boolean) SharedPreferences2.getPreference(app, "setup_complete", false));
            Intent complete = awaitStarted(app, input, deadline);
            assertEquals(com.syneren.android.mdm.activity.SetupCompleteActivity.class.getName(),
                    complete.getComponent().getClassName());
            // The worker started by setup completion sent its Ready request; the alarms are set.
            assertEquals(2, server.requests("/ready").size());
            assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                    .getScheduledAlarms().size() >= 2);

            // SetupCompleteActivity, then the information tabs when the app is opened again.
            android.app.Activity done = Robolectric.buildActivity(
                    com.syneren.android.mdm.activity.SetupCompleteActivity.class, complete).setup().get();
            assertTrue(Screens.texts(done).contains("Setup complete"));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            android.app.Activity main = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((androidx.appcompat.app.AppCompatActivity) main).getSupportFragmentManager()
                    .findFragmentById(R.id.information_root) instanceof app.devicemanagement.InformationTabsFragment);
        } finally {
            server.stop();
        }
    }

    /**
     * Device-admin enrolment (the legacy register API): register and registered only; setup
     * complete and its screen shown.
     */
    @Test
    public void enrolmentAsDeviceAdmin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.ManagementServer server = standin.ManagementServer.start(18443);
        try {
            ActivityController<InputActivity> input = enterAndNext(false, "fcm-token-1", "example.co.jp", "123456", "user1");
            long deadline = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < deadline
                    && !(boolean) SharedPreferences2.getPreference(app, "setup_complete", false)) {
                drive(app);
                Thread.sleep(50);
            }
            assertEquals(java.util.Arrays.asList("POST /register", "POST /registered"), requestPaths(server));
            assertFalse(((String) SharedPreferences2.getPreference(app, "syneren_key", "")).isEmpty());
            assertTrue((boolean) SharedPreferences2.getPreference(app, "setup_complete", false));
            assertEquals(com.syneren.android.mdm.activity.SetupCompleteActivity.class.getName(),
                    awaitStarted(app, input, deadline).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * A fresh install with no push token: the token is asked of the default FirebaseApp that the
     * manifest's provider made, through Play services, which the host lacks; setup stops with the
     * code's push message before anything reaches the server.
     */
    @Test
    public void enrolmentWithoutPushTokenEndsInThePushResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.ManagementServer server = standin.ManagementServer.start(18443);
        try {
            enterAndNext(true, null, "example.co.jp", "123456", "user1");
            String failed = app.getString(R.string.firebase_registration_error_dialog_message)
                    + "MISSING_INSTANCEID_SERVICE";
            assertEquals(failed, awaitDialogMessage(app, failed, System.currentTimeMillis() + 20000));
            assertTrue(server.requests().isEmpty());
        } finally {
            server.stop();
        }
    }

    /** The initial profile asks for attestation at the basic level. */
    static org.json.JSONObject attestationProfile() throws Exception {
        return new org.json.JSONObject("{\"initial_setting_profile\":"
                + "{\"DeviceAttestation\":{\"enabled\":true,\"attestation_level\":\"basic\"}}}");
    }

    /**
     * Attestation asked by the initial profile, the Play Store's integrity service on the host:
     * the integrity request, then its PUT with the level and the token made for the server's
     * nonce; the server passes it and the registration goes on.
     */
    @Test
    public void attestationWhenTheProfileAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.ManagementServer server = standin.ManagementServer.start(18443);
        try {
            server.setInitialProfile(attestationProfile());
            hostPlayAppsInstalled();
            ActivityController<InputActivity> input = enterAndNext("example.co.jp", "123456", "user1");
            long deadline = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < deadline && server.requests("/ae_devices").isEmpty()) {
                drive(app);
                Thread.sleep(50);
            }
            assertEquals(java.util.Arrays.asList("POST /initial_profile", "POST /integrities", "PUT /integrities/1",
                    "POST /register_v2", "POST /ae_devices"), requestPaths(server));
            org.json.JSONObject put = server.requests("/integrities/1").get(0).json();
            assertEquals("basic", put.getString("attestation_level"));
            org.json.JSONObject details = new org.json.JSONObject(new String(java.util.Base64.getUrlDecoder()
                    .decode(put.getString("result_jwe")), "UTF-8")).getJSONObject("requestDetails");
            assertEquals(app.getPackageName(), details.getString("requestPackageName"));
        } finally {
            server.stop();
        }
    }

    /**
     * No Play Store on the host, so no integrity service: the PUT carries no token, the server
     * does not pass it, and setup stops with the code's attestation message before registering.
     */
    @Test
    public void attestationWithoutIntegrityServiceStopsSetup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.ManagementServer server = standin.ManagementServer.start(18443);
        try {
            server.setInitialProfile(attestationProfile());
            ActivityController<InputActivity> input = enterAndNext("example.co.jp", "123456", "user1");
            String refused = app.getString(R.string.attestation_result_error_message_dialog);
            assertEquals(refused, awaitDialogMessage(app, refused, System.currentTimeMillis() + 15000));
            assertTrue(server.requests("/integrities/1").get(0).json().isNull("result_jwe"));
            assertTrue(server.requests("/register_v2").isEmpty());
            assertFalse((boolean) SharedPreferences2.getPreference(app, "setup_complete", false));
        } finally {
            server.stop();
        }
    }
}
