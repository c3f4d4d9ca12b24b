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
}
