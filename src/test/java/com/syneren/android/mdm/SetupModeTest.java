package com.syneren.android.mdm;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.activity.InputActivity;
import com.syneren.android.mdm.activity.fragment.SelectSetupModeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.devicemanagement.RequiredSettingsFragment;
import app.util.RequiredSettingsChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The setup-mode choice of a fresh install: the setup intro's Next opens SelectSetupModeFragment,
 * whose Next sends the intent of the chosen mode; the host (the system's provisioning or
 * device-admin screen) answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupModeTest {
    private Application app;
    private ActivityController<InformationActivity> controller;

    /** A required-settings step runs a monitor thread until its screen goes. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host: the system's provisioning screens for both modes.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName provisioning = new ComponentName("com.android.managedprovisioning",
                "com.android.managedprovisioning.preprovisioning.PreProvisioningActivity");
        pm.addActivityIfNotPresent(provisioning);
        for (String action : new String[] {DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE,
                DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(provisioning, filter);
        }
    }

    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the setup intro with the intent, presses its Next and returns the activity. */
    private AppCompatActivity openModeChoice(Intent intent) {
        controller = Robolectric.buildActivity(InformationActivity.class, intent).setup();
        AppCompatActivity activity = controller.get();
        activity.findViewById(R.id.base_header_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment content(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.information_root);
    }

    @Test
    public void workProfileSendsProvisioningAndDisablesTheAppOnceTheProfileIsProvisioned() {
        installPlayServices();
        AppCompatActivity activity = openModeChoice(new Intent(app, InformationActivity.class));
        assertTrue(content(activity) instanceof SelectSetupModeFragment);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.select_mode_deviceowner_radiobutton).getVisibility());
        assertTrue(((RadioButton) activity.findViewById(R.id.select_mode_workprofile_radiobutton)).isChecked());

        activity.findViewById(R.id.next_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, sent.getAction());
        assertEquals(DeviceAdminEventReceiver.getComponentName(app),
                sent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME));
        assertFalse(sent.getBooleanExtra(DevicePolicyManager.EXTRA_PROVISIONING_KEEP_ACCOUNT_ON_MIGRATION, true));
        assertFalse(sent.getBooleanExtra("android.app.extra.PROVISIONING_SKIP_USER_CONSENT", true));

        // The host: the profile is made, the system tells the personal side, then answers.
        app.sendBroadcast(new Intent(DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getApplicationEnabledSetting(app.getPackageName()));

        shadow.receiveResult(sent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void deviceOwnerFromTheSetupWizardSendsProvisioningAndStaysOnCancel() {
        installPlayServices();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        AppCompatActivity activity = openModeChoice(
                new Intent(app, InformationActivity.class).putExtra("is_setup_wizard", true));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.select_mode_regacy_radiobutton).getVisibility());
        assertTrue(((RadioButton) activity.findViewById(R.id.select_mode_deviceowner_radiobutton)).isChecked());

        activity.findViewById(R.id.next_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE, sent.getAction());
        assertEquals("true", ((android.os.PersistableBundle) sent.getParcelableExtra(
                DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)).getString("is_setup_wizard"));

        shadow.receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.afw_provisioning_cancel_message), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.next_button).performClick();
        sent = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(sent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legacyAdminWithoutPlayServicesAsksForDeviceAdminThenShowsRequiredSettings() {
        AppCompatActivity activity = openModeChoice(new Intent(app, InformationActivity.class));
        // Legacy is the only mode left, so the request goes out without Next.
        ShadowActivity shadow = shadowOf(activity);
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, sent.getAction());
        ComponentName admin = sent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(DeviceAdminEventReceiver.getComponentName(app), admin);

        // The host activates the admin and answers.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadow.receiveResult(sent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof RequiredSettingsFragment);
    }

    /**
     * The host made the app device owner: Next opens the required-settings step, and once the host
     * has granted the last permission the step opens registration.
     */
    @Test
    public void deviceOwnerGoesFromTheRequiredSettingsToRegistration() {
        EnrolmentTest.hostSettingsDone();
        shadowOf(app).denyPermissions(RequiredSettingsChecker.getRequiredPermissions());
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setDeviceOwner(DeviceAdminEventReceiver.getComponentName(app));
        AppCompatActivity activity = openModeChoice(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(content(activity) instanceof RequiredSettingsFragment);

        shadowOf(app).grantPermissions(RequiredSettingsChecker.getRequiredPermissions());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningDeviceAdminEndsTheSetup() {
        AppCompatActivity activity = openModeChoice(new Intent(app, InformationActivity.class));
        ShadowActivity shadow = shadowOf(activity);
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
