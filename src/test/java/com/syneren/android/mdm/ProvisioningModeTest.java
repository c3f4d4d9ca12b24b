package com.syneren.android.mdm;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PersistableBundle;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.GetProvisioningModeActivity;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.activity.PolicyComlianceActivity;
import com.syneren.android.mdm.activity.ProvisioningSuccessActivity;

import app.util.DeviceOwnerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Android 12+ provisioning: the system asks GetProvisioningModeActivity for the mode, then opens
 * PolicyComlianceActivity and ProvisioningSuccessActivity when it made the app an owner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class ProvisioningModeTest {

    private static Intent provisioningIntent(String action, String affiliationId) {
        PersistableBundle adminExtras = new PersistableBundle();
        adminExtras.putString("comp_mode_affiliation_id", affiliationId);
        return new Intent(action)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    @Test
    public void modeScreenReturnsTheChosenModeWithTheAdminExtras() {
        Intent intent = provisioningIntent(DevicePolicyManager.ACTION_GET_PROVISIONING_MODE, "area-1");
        GetProvisioningModeActivity activity = Robolectric
                .buildActivity(GetProvisioningModeActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertTrue(Screens.texts(activity).contains(activity.getString(R.string.select_mode_fragment_header_text)));

        List<RadioButton> modes = views(content, RadioButton.class);
        modes.get(1).performClick();
        assertFalse(modes.get(0).isChecked());
        views(content, Button.class).stream().filter(b -> !(b instanceof RadioButton))
                .findFirst().get().performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE,
                result.getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, -1));
        PersistableBundle extras = result.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        assertEquals("area-1", extras.getString("comp_mode_affiliation_id"));

        // Back on a fresh screen: cancelled, and the default (device owner) is not sent.
        ActivityController<GetProvisioningModeActivity> back = Robolectric
                .buildActivity(GetProvisioningModeActivity.class, intent).setup();
        back.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
        back.destroy();
    }

    @Test
    public void policyComplianceAsDeviceOwnerNamesTheAdminAndRecordsInstalledApps() {
        Application app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        shadowOf(dpm).setDeviceOwner(admin);

        PolicyComlianceActivity activity = Robolectric.buildActivity(PolicyComlianceActivity.class,
                provisioningIntent(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE, "")).setup().get();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        HostDevicePolicyManager host = (HostDevicePolicyManager) org.robolectric.shadow.api.Shadow.extract(dpm);
        assertEquals("Example MDM Device Owner", host.profileName());
        assertTrue(DeviceOwnerUtil.getDefaultInstallApps(app).contains(app.getPackageName()));
    }

    @Test
    public void successInAWorkProfileEnablesItAndContinuesTheSetup() {
        Application app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(app.getSystemService(UserManager.class)).setManagedProfile(true);

        ProvisioningSuccessActivity activity = Robolectric.buildActivity(ProvisioningSuccessActivity.class,
                provisioningIntent(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL, "area-7")).setup().get();

        assertTrue(activity.isFinishing());
        HostDevicePolicyManager host = (HostDevicePolicyManager) org.robolectric.shadow.api.Shadow.extract(dpm);
        assertEquals("Example MDM Managed Profile", host.profileName());
        assertTrue(host.profileEnabled());
        assertEquals(Collections.singleton("area-7"), dpm.getAffiliationIds(admin));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_profile_provisioning_complete", false));
        assertNotNull(next.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE));
    }

    @Test
    public void successOnAnUnmanagedDeviceOnlyCloses() {
        ProvisioningSuccessActivity activity = Robolectric.buildActivity(ProvisioningSuccessActivity.class,
                provisioningIntent(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL, "")).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }
}
