package com.syneren.android.mdm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.InformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.devicemanagement.RequiredSettingsFragment;
import app.util.DeviceOwnerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account-modify choices of the required-settings step, on a device owner set up with the
 * managed Google Play ("Android Enterprise") account: go on, or give up the device owner setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class AccountModifyTest {
    private Application app;
    private AppCompatActivity activity;
    private ActivityController<InformationActivity> controller;

    /** The required-settings step runs a monitor thread until its screen goes. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host: device owner provisioning with the managed Play account placeholder; the
        // runtime permissions are not granted yet, so the required-settings step is due.
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setDeviceOwner(DeviceAdminEventReceiver.getComponentName(app));
        shadowOf(AccountManager.get(app)).addAccount(new Account("Android Enterprise", "com.google"));

        controller = Robolectric.buildActivity(InformationActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.base_header_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextEndsTheStepAndOpensTheInformationScreen() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.information_root)
                instanceof RequiredSettingsFragment);
        assertTrue(Screens.texts(activity).contains(app.getString(R.string.afw_account_modify_view_title)));
        // A Google account exists, so changing it is not offered and "next" is preselected.
        assertEquals(View.GONE, activity.findViewById(R.id.account_modify_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play_account_modify_button).getVisibility());
        assertTrue(((RadioButton) activity.findViewById(R.id.setup_next_button)).isChecked());

        androidx.fragment.app.Fragment step = activity.getSupportFragmentManager()
                .findFragmentById(R.id.information_root);
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(step.isAdded());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void skippingDeviceOwnerSetupAsksThenGivesUpOwnership() {
        ((RadioButton) activity.findViewById(R.id.device_owner_provisioning_skip_button)).setChecked(true);
        activity.findViewById(R.id.next_button).performClick();

        // "No" only closes the question.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.afw_provisioning_skip_confirmation_message),
                shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceOwnerUtil.isDeviceOwnerApp2(app));

        activity.findViewById(R.id.next_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(DeviceOwnerUtil.isDeviceOwnerApp2(app));
        assertEquals("", DeviceOwnerUtil.readAccountName(app));
        assertEquals(app.getString(R.string.afw_device_owner_clear_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
