package com.syneren.android.mdm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.ForceCommandActivity;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.activity.SettingsAppStartActivity;
import com.syneren.android.mdm.service.PolicyMonitorThread;
import com.syneren.android.mdm.service.SynerenAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

import app.devicemanagement.RequiredSettingsFragment;
import app.prefs.SharedPreferences2;
import app.util.RequiredSettingsChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The required-settings step of a device-admin (legacy) setup: RequiredSettingsFragment before
 * enrolment and ForceCommandActivity after it show a row per required setting and permission,
 * open the settings screen of the first missing one, and close once the host has all granted.
 */
@RunWith(RobolectricTestRunner.class)
public class RequiredSettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host: the app is an active device administrator, not the owner.
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(DeviceAdminEventReceiver.getComponentName(app));
    }

    /** The host turns on everything but the runtime permissions. */
    private void hostSpecialAccessDone() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, SynerenAccessibilityService.class).flattenToString());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        for (String op : new String[] {AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.OPSTR_WRITE_SETTINGS,
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE}) {
            appOps.setMode(op, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void setupStepOpensTheMissingSettingAndClosesOnceAllAreGranted() {
        ActivityController<InformationActivity> controller =
                Robolectric.buildActivity(InformationActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.findViewById(R.id.base_header_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment step = activity.getSupportFragmentManager()
                .findFragmentById(R.id.information_root);
        assertTrue(step instanceof RequiredSettingsFragment);

        // One row per setting; nothing is on yet, so the accessibility service comes first.
        assertEquals(app.getString(R.string.required_setting_disabled),
                text(activity, R.id.settings_accessibility_detail_enabled));
        assertEquals(app.getString(R.string.required_setting_disabled),
                text(activity, R.id.settings_contact_premission_detail_enabled));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.required_settings_accessivillity_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent trampoline = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsAppStartActivity.class.getName(), trampoline.getComponent().getClassName());

        SettingsAppStartActivity start = Robolectric.buildActivity(SettingsAppStartActivity.class, trampoline)
                .setup().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());

        // Back from Settings with special access on: the rows follow, the runtime permissions
        // are left, and the step's button asks for them.
        hostSpecialAccessDone();
        controller.pause().resume();
        assertEquals(app.getString(R.string.required_setting_enabled),
                text(activity, R.id.settings_accessibility_detail_enabled));
        assertEquals(RequiredSettingsChecker.SetupState.PERMISSION_SETTING, RequiredSettingsChecker.getSetupState(app));
        activity.findViewById(R.id.settings_button).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        // The host grants them: the step closes and the information screen opens.
        shadowOf(app).grantPermissions(RequiredSettingsChecker.getRequiredPermissions());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(step.isAdded());
        assertEquals(InformationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void forcedStepAfterEnrolmentClosesOnceAllAreGranted() throws Exception {
        SharedPreferences2.putPreference(app, "setup_complete", true);
        hostSpecialAccessDone();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // The host: the app's task, with its main screen on top.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = info.topActivity = new ComponentName(app, InformationActivity.class);
        ((ShadowAppTask) org.robolectric.shadow.api.Shadow.extract(task)).setTaskInfo(info);
        shadowOf(am).setAppTasks(Collections.singletonList(task));

        // The monitor (run by the management service) notices the missing permissions.
        PolicyMonitorThread monitor = new PolicyMonitorThread(app);
        monitor.start();
        Intent started = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            started = shadowOf(app).getNextStartedActivity();
            if (started != null && ForceCommandActivity.class.getName().equals(started.getComponent().getClassName())) {
                break;
            }
            Thread.sleep(50);
        }
        monitor.requestStop();
        monitor.join(5000);
        assertEquals(ForceCommandActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ForceCommandActivity> controller =
                Robolectric.buildActivity(ForceCommandActivity.class, started).setup();
        ForceCommandActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        assertTrue(Screens.texts(activity).contains(app.getString(R.string.required_setting_title)));
        assertEquals(app.getString(R.string.required_setting_enabled),
                text(activity, R.id.settings_system_detail_enabled));
        assertEquals(app.getString(R.string.required_setting_disabled),
                text(activity, R.id.settings_location_permission_detail_enabled));

        // First tap asks for the permissions; after the user's answer a tap opens the app's details.
        activity.findViewById(R.id.settings_button).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(0, RequiredSettingsChecker.getRequiredPermissions(),
                new int[RequiredSettingsChecker.getRequiredPermissions().length]);
        activity.findViewById(R.id.settings_button).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // The host grants them in the app details: back on the screen, it closes.
        shadowOf(app).grantPermissions(RequiredSettingsChecker.getRequiredPermissions());
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
