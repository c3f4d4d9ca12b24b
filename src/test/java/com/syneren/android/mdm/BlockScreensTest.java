package com.syneren.android.mdm;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.syneren.android.mdm.activity.ManageSpaceBlockActivity;
import com.syneren.android.mdm.activity.WorkPolicyViolationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manage-space screen the system opens from the app's storage settings, and the work policy violation screen. */
@RunWith(RobolectricTestRunner.class)
public class BlockScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void manageSpaceOpensTheBlockScreenThatBackDoesNotLeave() throws Exception {
        // The system's storage settings open the activity the manifest names.
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        assertEquals(ManageSpaceBlockActivity.class.getName(), info.manageSpaceActivityName);
        Intent intent = new Intent().setComponent(new ComponentName(app, info.manageSpaceActivityName));
        Activity screen = Robolectric.buildActivity(ManageSpaceBlockActivity.class, intent).setup().get();

        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.Titlebar_Label_ManageSpace)));
        assertTrue(texts.contains(app.getString(R.string.block_message_manage_space)));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void policyViolationScreenOpensPasswordSettingsAndClosesOnceCompliant() {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActivePasswordSufficient(false);
        ActivityController<WorkPolicyViolationActivity> controller =
                Robolectric.buildActivity(WorkPolicyViolationActivity.class).setup();
        WorkPolicyViolationActivity screen = controller.get();

        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.update_password_title)));
        assertTrue(texts.contains(app.getString(R.string.update_password_confirm_msg)));
        screen.findViewById(R.id.base_header_button1).performClick();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());

        // The user sets a password that meets the policy and comes back.
        shadowOf(dpm).setActivePasswordSufficient(true);
        controller.pause().resume();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }
}
