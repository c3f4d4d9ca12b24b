package com.syneren.android.mdm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.auth.account.WorkAccount;
import com.google.android.gms.auth.account.WorkAccountClient;
import com.syneren.android.mdm.service.SynerenDeviceAdminService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.prefs.SharedPreferences2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work account upkeep: reauthentication, removal of work accounts, the managed-configurations proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWorkAccountService.class)
public class WorkAccountTest {

    static final String PLAY_STORE = "com.android.vending";
    static final String PLAY_SERVICES = "com.google.android.gms";

    /** The host installs (or updates) a package at a version. */
    static void installed(String packageName, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(version);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The managed Google Play account that device-owner enrolment left, added through the Play
     * services work-account service.
     */
    static Account enrolledWorkAccount() {
        WorkAccountClient client = WorkAccount.getClient(RuntimeEnvironment.getApplication());
        client.setWorkAuthenticatorEnabled(true);
        return client.addWorkAccount("enrolment-token").getResult();
    }

    static Account[] workAccounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.google.work");
    }

    /**
     * Drives the app until the work account is another than the given one (or 20 s pass), then a
     * little longer, for the listener that the DPC support library posts to the main thread.
     */
    static void awaitWorkAccountReplaced(Pipeline pipeline, Account old) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline
                && !(workAccounts().length == 1 && !workAccounts()[0].equals(old))) {
            pipeline.drive();
            Thread.sleep(50);
        }
        settle(pipeline);
    }

    /** Drives the app for half a second. */
    static void settle(Pipeline pipeline) throws Exception {
        for (int i = 0; i < 10; i++) {
            pipeline.drive();
            Thread.sleep(50);
        }
    }

    /**
     * Play services reports that the work account needs reauthentication: the resident service's
     * receiver runs ReauthManager, which lifts the account restrictions, polls the auth token from
     * the server, removes the managed Play account and adds it again with the new token.
     */
    @Test
    public void reauthRequiredAddsTheAccountAgain() throws Exception {
        Pipeline pipeline = Pipeline.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            EnrolmentTest.hostPlayAppsInstalled();
            Account old = enrolledWorkAccount();
            Robolectric.buildService(SynerenDeviceAdminService.class).create();

            app.sendBroadcast(new Intent("com.google.android.gms.auth.ACCOUNT_REAUTH_REQUIRED")
                    .putExtra("account", old));
            awaitWorkAccountReplaced(pipeline, old);

            assertEquals(1, pipeline.server().requests("/auth_token").size());
            assertEquals(1, workAccounts().length);
            assertNotEquals(old, workAccounts()[0]);
            assertFalse((boolean) SharedPreferences2.getPreference(app, "retry_reauth", false));
            assertFalse(Arrays.asList(app.getSystemService(DevicePolicyManager.class)
                    .getAccountTypesWithManagementDisabled()).contains("com.google.work"));
        } finally {
            pipeline.server().stop();
        }
    }

    /**
     * Without the Play Store the account cannot be added again: the retry flag stays. After the
     * host has installed the Play Store, the boot receiver runs the reauthentication again, which
     * adds the account and clears the flag.
     */
    @Test
    public void reauthFailureIsRetriedAtBoot() throws Exception {
        Pipeline pipeline = Pipeline.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            installed(PLAY_SERVICES, Math.max(12800000L,
                    com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
            Account old = enrolledWorkAccount();
            Robolectric.buildService(SynerenDeviceAdminService.class).create();

            app.sendBroadcast(new Intent("com.google.android.gms.auth.ACCOUNT_REAUTH_REQUIRED")
                    .putExtra("account", old));
            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline && workAccounts().length > 0) {
                pipeline.drive();
                Thread.sleep(50);
            }
            settle(pipeline);
            assertEquals(0, workAccounts().length);
            assertTrue((boolean) SharedPreferences2.getPreference(app, "retry_reauth", false));

            installed(PLAY_STORE, 83301700L);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            awaitWorkAccountReplaced(pipeline, old);

            assertEquals(2, pipeline.server().requests("/auth_token").size());
            assertEquals(1, workAccounts().length);
            assertFalse((boolean) SharedPreferences2.getPreference(app, "retry_reauth", false));
        } finally {
            pipeline.server().stop();
        }
    }

    /**
     * Next on InputActivity while a work account is on the device (enrolment again): the work
     * accounts are removed before the working environment is ensured, and the enrolment then adds
     * the new managed Play account with the server's auth token.
     */
    @Test
    public void nextRemovesTheWorkAccountsFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.ManagementServer server = standin.ManagementServer.start(18443);
        try {
            EnrolmentTest.hostPlayAppsInstalled();
            Account old = enrolledWorkAccount();
            EnrolmentTest.openedWithManagedPlayAccount();
            EnrolmentTest.enterAndNext("example.co.jp", "123456", "user1");
            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline && server.requests("/ae_devices").isEmpty()) {
                EnrolmentTest.drive(app);
                Thread.sleep(50);
            }
            assertEquals(1, server.requests("/auth_token").size());
            assertEquals(1, workAccounts().length);
            assertNotEquals(old, workAccounts()[0]);
        } finally {
            server.stop();
        }
    }

    /**
     * A work account that cannot be removed (Play services gone from the host): the code's
     * message, and nothing is sent to the server.
     */
    @Test
    public void workAccountThatCannotBeRemovedStopsEnrolment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.ManagementServer server = standin.ManagementServer.start(18443);
        try {
            Account old = enrolledWorkAccount();
            EnrolmentTest.openedWithManagedPlayAccount();
            EnrolmentTest.enterAndNext("example.co.jp", "123456", "user1");
            String error = app.getString(R.string.alart_message_afw_managed_account_error);
            assertEquals(error, EnrolmentTest.awaitDialogMessage(app, error, System.currentTimeMillis() + 20000));
            assertTrue(server.requests().isEmpty());
            assertEquals(Arrays.asList(old), Arrays.asList(workAccounts()));
        } finally {
            server.stop();
        }
    }

    /** The host installs the Play Store under a uid, signed with Google's certificate. */
    static void playStoreInstalled(int uid) throws Exception {
        java.lang.reflect.Field google = Class.forName("com.google.android.apps.work.dpcsupport.KnownSignatures")
                .getDeclaredField("GOOGLE_SIGNATURE");
        google.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PLAY_STORE;
        info.setLongVersionCode(83301700L);
        info.signatures = new android.content.pm.Signature[] {(android.content.pm.Signature) google.get(null)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLAY_STORE;
        info.applicationInfo.uid = uid;
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setPackagesForUid(uid, PLAY_STORE);
    }

    /** A message to the proxy service, sent from the given uid as the binder reports it. */
    static void sendToProxy(android.os.IBinder proxy, int uid, String packageName, String server) throws Exception {
        android.os.Bundle restrictions = new android.os.Bundle();
        restrictions.putString("server", server);
        android.os.Bundle data = new android.os.Bundle();
        data.putString("packageName", packageName);
        data.putBundle("applicationRestrictions", restrictions);
        android.os.Message message = android.os.Message.obtain();
        message.setData(data);
        org.robolectric.shadows.ShadowBinder.setCallingUid(uid);
        new android.os.Messenger(proxy).send(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The boot receiver enables the managed-configurations proxy; the Play Store, bound to the
     * ManagedConfigurationsProxy service, sends a package's managed configuration, which becomes
     * that package's application restrictions. Another app's message is ignored.
     */
    @Test
    public void playStoreSetsManagedConfigurationsThroughTheProxy() throws Exception {
        Pipeline pipeline = Pipeline.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            playStoreInstalled(10077);
            installed("com.example.other", 1);
            shadowOf(app.getPackageManager()).setPackagesForUid(10078, "com.example.other");
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            settle(pipeline);

            android.os.IBinder proxy = Robolectric.buildService(
                    com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxy.class).create().get()
                    .onBind(new Intent());
            sendToProxy(proxy, 10077, "com.example.mail", "mail.example.co.jp");
            sendToProxy(proxy, 10078, "com.example.chat", "chat.example.co.jp");

            DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
            android.content.ComponentName admin =
                    com.syneren.android.mdm.activity.DeviceAdminEventReceiver.getComponentName(app);
            assertEquals("mail.example.co.jp",
                    dpm.getApplicationRestrictions(admin, "com.example.mail").getString("server"));
            assertTrue(dpm.getApplicationRestrictions(admin, "com.example.chat").isEmpty());
        } finally {
            pipeline.server().stop();
        }
    }

    /**
     * The host installs an app whose service is an account authenticator for the given type: its
     * package (built with aapt from a manifest and the authenticator's XML), its resources and the
     * authenticator service.
     */
    static void authenticatorAppInstalled(String packageName, String accountType) throws Exception {
        java.io.File dir = new java.io.File("target/host-apps/" + packageName);
        java.io.File xml = new java.io.File(dir, "res/xml/authenticator.xml");
        xml.getParentFile().mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + packageName + "\" />").getBytes("UTF-8"));
        java.nio.file.Files.write(xml.toPath(), ("<account-authenticator xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" android:accountType=\"" + accountType + "\" />")
                .getBytes("UTF-8"));
        java.io.File apk = new java.io.File(dir, "app.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        assertEquals(0, aapt.waitFor());

        Application app = RuntimeEnvironment.getApplication();
        android.content.res.AssetManager assets = android.content.res.AssetManager.class.newInstance();
        assets.addAssetPath(apk.getAbsolutePath());
        android.content.res.Resources resources = new android.content.res.Resources(assets,
                app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        installed(packageName, 1);
        org.robolectric.shadows.ShadowPackageManager.resources.put(packageName, resources);
        android.content.pm.ServiceInfo service = new android.content.pm.ServiceInfo();
        service.packageName = packageName;
        service.name = packageName + ".AuthenticatorService";
        service.applicationInfo = app.getPackageManager().getApplicationInfo(packageName, 0);
        service.metaData = new android.os.Bundle();
        service.metaData.putInt(AccountManager.AUTHENTICATOR_META_DATA_NAME,
                resources.getIdentifier("authenticator", "xml", packageName));
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                new android.content.ComponentName(packageName, service.name),
                new android.content.IntentFilter(AccountManager.ACTION_AUTHENTICATOR_INTENT));
    }

    /**
     * The working environment that the app ensures once it is device owner with a managed Google
     * Play account registers the account-management whitelist (no package on it), which disables
     * account management for the account type of an app installed before; when the host then
     * installs another app with an account authenticator, the ContinuousEnforcer receiver
     * disables its account type too.
     */
    @Test
    public void whitelistKeepsOtherAccountTypesUnmanageable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setDeviceOwner(com.syneren.android.mdm.activity.DeviceAdminEventReceiver.getComponentName(app));
        authenticatorAppInstalled("com.example.chat", "com.example.chat.account");
        EnrolmentTest.hostPlayAppsInstalled();
        EnrolmentTest.openedWithManagedPlayAccount();
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && !Arrays.asList(dpm.getAccountTypesWithManagementDisabled())
                .contains("com.example.chat.account")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(Arrays.asList(dpm.getAccountTypesWithManagementDisabled()).contains("com.example.chat.account"));

        authenticatorAppInstalled("com.example.mail", "com.example.mail.account");
        // Robolectric registers the manifest's receivers with their actions only; Android also
        // registers the <data android:scheme="package"> that the enforcer's filter declares.
        for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver.getClass().getName().endsWith("$ContinuousEnforcer")) {
                registered.intentFilter.addDataScheme("package");
            }
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.mail")));
        while (System.currentTimeMillis() < deadline && !Arrays.asList(dpm.getAccountTypesWithManagementDisabled())
                .contains("com.example.mail.account")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(Arrays.asList(dpm.getAccountTypesWithManagementDisabled()).contains("com.example.mail.account"));
    }
}
