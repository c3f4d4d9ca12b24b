package com.syneren.android.mdm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;

import com.google.android.gms.auth.account.WorkAccount;
import com.syneren.android.mdm.service.SynerenWorkSetupService;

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
import org.robolectric.util.ReflectionHelpers;

import app.util.DeviceOwnerUtil;

import static com.syneren.android.mdm.Profiles.policy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device owner of a company-owned device with a work profile (COMP) reaches the profile-owner
 * side through the work-profile service: work policies and account data go over, and the work-area
 * setup adds the work account there and reports it to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostDevicePolicyManager.class, HostWorkAccountService.class})
public class WorkProfileServiceTest {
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

    /**
     * Runs the IntentServices the app started as Android does, each on a worker thread while the
     * main thread goes on (a call on the work-profile service waits there for its connection).
     */
    private void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(type)) {
                continue;
            }
            IntentService service = Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent)
                    .create().get();
            Intent work = intent;
            Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, work)));
            worker.start();
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject install(String uuid, Object... items) throws Exception {
        String id = pipeline.server().queueCommand("InstallProfile", "InstallAndroidManageProfile",
                Profiles.profile(uuid, 1, items));
        pipeline.push();
        long deadline = System.currentTimeMillis() + 30000;
        while (pipeline.results(id).isEmpty() && System.currentTimeMillis() < deadline) {
            runServices();
            Thread.sleep(20);
        }
        return pipeline.results(id).get(0);
    }

    @Test
    public void workPoliciesAndAccountDataGoToTheWorkProfile() throws Exception {
        HostWorkProfile.create(app);
        UserManager users = app.getSystemService(UserManager.class);
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));

        JSONObject result = install("p-work",
                "WorkApplicationUninstallPolicy", policy("restrict"),
                "NorleRiaModifyPolicy", policy("restrict"));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS));
        long deadline = System.currentTimeMillis() + 5000;
        while (!users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS)
                && System.currentTimeMillis() < deadline) {
            runServices();
            Thread.sleep(50);
        }
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
    }

    @Test
    public void withoutAWorkProfileThePolicyFails() throws Exception {
        JSONObject result = install("p-none", "WorkApplicationUninstallPolicy", policy("restrict"));
        assertEquals(result.toString(), "false", result.getString("Status"));
    }

    @Test
    public void workAreaSetupAddsTheAccountAndCompletesAtTheServer() throws Exception {
        HostWorkProfile.create(app);
        EnrolmentTest.hostPlayAppsInstalled();
        Robolectric.setupContentProvider(EnrolmentTest.Gservices.class, "com.google.android.gsf.gservices");
        // The work profile's own provisioning left its work authenticator enabled.
        WorkAccount.getClient(app).setWorkAuthenticatorEnabled(true);

        // Started as CreateWorkActivity and the device-owner service start it.
        app.startService(new Intent(app, SynerenWorkSetupService.class));
        boolean pushed = false;
        long deadline = System.currentTimeMillis() + 30000;
        while (pipeline.server().requests("/registered_v2").isEmpty() && System.currentTimeMillis() < deadline) {
            if (!pushed && !pipeline.server().requests("/ae_devices").isEmpty()) {
                pipeline.push();
                pushed = true;
            }
            runServices();
            Thread.sleep(50);
        }

        Account[] work = AccountManager.get(app).getAccountsByType("com.google.work");
        assertEquals(1, work.length);
        assertEquals(work[0].name, DeviceOwnerUtil.getAfwWorkPlayAccountName(app));
        JSONObject added = pipeline.server().requests("/ae_devices").get(0).json();
        assertEquals("managedProfile", added.getString("management_type"));
        assertEquals(1, pipeline.server().requests("/registered_v2").size());
    }

    /**
     * Without the work authenticator the work profile cannot add the account: the setup reports
     * the failure and removes the work profile, and nothing is registered at the server.
     */
    @Test
    public void workAccountThatCannotBeAddedRemovesTheWorkProfile() throws Exception {
        HostWorkProfile.create(app);
        EnrolmentTest.hostPlayAppsInstalled();
        HostDevicePolicyManager dpm = Shadow.extract(app.getSystemService(DevicePolicyManager.class));

        app.startService(new Intent(app, SynerenWorkSetupService.class));
        long deadline = System.currentTimeMillis() + 15000;
        while (dpm.getWipeCalledTimes() == 0 && System.currentTimeMillis() < deadline) {
            runServices();
            Thread.sleep(50);
        }

        assertEquals(1, dpm.getWipeCalledTimes());
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.google.work").length);
        assertTrue(pipeline.server().requests("/ae_devices").isEmpty());
    }
}
