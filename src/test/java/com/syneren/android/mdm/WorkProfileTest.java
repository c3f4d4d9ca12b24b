package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;
import android.widget.EditText;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.activity.InputActivity;
import com.syneren.android.mdm.activity.SetupCompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;


import app.prefs.SharedPreferences2;
import app.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work profile setup: the host made the work profile with the app as its owner and reports
 * profile provisioning complete to DeviceAdminEventReceiver; the app enables the profile, opens
 * its setup in the profile and enrols with the management server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class WorkProfileTest {

    @Test
    public void byodProfileIsEnabledAndEnrolled() throws Exception {
        enrolWorkProfile("ByodMode", false);
    }

    /** COPE: the profile of a company-owned device (organization-owned profile owner). */
    @Test
    public void copeProfileIsEnabledAndEnrolled() throws Exception {
        enrolWorkProfile("CopeMode", true);
    }

    private void enrolWorkProfile(String mode, boolean organizationOwned) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        standin.ManagementServer server = standin.ManagementServer.start();
        ActivityController<InformationActivity> intro = null;
        try {
            // The host: the work profile exists with the app as its owner, settings done.
            shadowOf(dpm).setActiveAdmin(admin);
            shadowOf(dpm).setProfileOwner(admin);
            shadowOf(app.getSystemService(UserManager.class)).setManagedProfile(true);
            shadowOf(dpm).setOrganizationOwnedDeviceWithManagedProfile(organizationOwned);
            server.setInitialProfile(new org.json.JSONObject("{\"initial_setting_profile\":{\"" + mode
                    + "\":{\"enabled\":true}}}"));
            EnrolmentTest.hostSettingsDone();
            Robolectric.setupContentProvider(EnrolmentTest.Gservices.class, "com.google.android.gsf.gservices");
            SharedPreferences2.putPreference(app, "deviceRegistrationID", "fcm-token-1");
            PrefsHelper.putString(app, "server", server.baseUrl());

            app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE).setComponent(admin));
            shadowOf(Looper.getMainLooper()).idle();

            HostDevicePolicyManager host = (HostDevicePolicyManager) Shadow.extract(dpm);
            assertEquals("Example MDM Managed Profile", host.profileName());
            assertTrue(host.profileEnabled());
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(InformationActivity.class.getName(), opened.getComponent().getClassName());

            // The setup intro in the profile routes into the required-settings step; with the
            // settings done that step ends at once and opens registration.
            intro = Robolectric.buildActivity(InformationActivity.class, opened).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(intro.get()).getNextStartedActivity();
            assertEquals(InputActivity.class.getName(), next.getComponent().getClassName());

            // Registration in the profile.
            ActivityController<InputActivity> input = Robolectric.buildActivity(InputActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) input.get().findViewById(R.id.EditText_Domain)).setText("example.co.jp");
            ((EditText) input.get().findViewById(R.id.EditText_Passcode)).setText("123456");
            ((EditText) input.get().findViewById(R.id.EditText_SynerenAccount)).setText("user1");
            input.get().findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            boolean pushed = false;
            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline
                    && !(boolean) SharedPreferences2.getPreference(app, "setup_complete", false)) {
                if (!pushed && !server.requests("/ae_devices").isEmpty()) {
                    EnrolmentTest.push();
                    pushed = true;
                }
                EnrolmentTest.drive(app);
                Thread.sleep(50);
            }
            assertEquals(java.util.Arrays.asList("POST /initial_profile", "POST /register_v2", "POST /ae_devices",
                    "POST /ready", "POST /result", "POST /registered_v2"), EnrolmentTest.requestPaths(server));
            assertEquals("managedProfile", server.requests("/ae_devices").get(0).json().getString("management_type"));
            assertTrue((boolean) SharedPreferences2.getPreference(app, "setup_complete", false));
            assertEquals(SetupCompleteActivity.class.getName(),
                    EnrolmentTest.awaitStarted(app, input, System.currentTimeMillis() + 20000).getComponent().getClassName());
            if (organizationOwned) {
                // The company-owned device: debugging and safe boot are barred on the personal side.
                UserManager userManager = app.getSystemService(UserManager.class);
                assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES));
                assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_SAFE_BOOT));
            }
        } finally {
            if (intro != null) {
                // Its setup step's monitor thread stops with it.
                intro.pause().stop().destroy();
            }
            server.stop();
        }
    }
}
