package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syneren.android.mdm.model.ProfileTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.config.ProfileData;
import app.prefs.CommandLog;
import app.prefs.NotifyMessages;
import app.prefs.SharedPreferences2;
import app.util.PrefsHelper;
import policy.PolicyDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** RemoveDevice through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class RemoveDeviceTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** While the local device lock is on, the device is not released and nothing is cleared. */
    @Test
    public void refusedWhileDeviceLockIsOn() throws Exception {
        PolicyDispatcher.setPolicyBoolean(app, "is_local_lock_enabled", true);

        JSONObject result = pipeline.runCommand("RemoveDevice", "{}");

        assertEquals("false", result.getString("Status"));
        assertEquals("DeviceLockEnabled",
                new JSONObject(result.getString("Value")).getJSONArray("Reasons").getString(0));
        assertFalse(PrefsHelper.getBoolean(app, "remove_device", false));
        assertTrue(dpm.isDeviceOwnerApp(app.getPackageName()));
    }

    /**
     * Profiles, messages and logs go; the success is reported before the device is marked removed
     * (after that no Result or Ready is sent); then the app gives up device ownership.
     */
    @Test
    public void removesAgentDataThenDeviceOwnership() throws Exception {
        ProfileData profile = new ProfileData();
        profile.setUuid("profile-1");
        profile.setVersion(1);
        profile.setName("Device settings");
        profile.setPlainContents("[]");
        ProfileTable.saveProfile(app, profile, ProfileTable.ProfileType.DEVICE_SETTING);
        NotifyMessages.insertMessage(app, "Welcome", System.currentTimeMillis(), false);
        pipeline.runCommand("NoSuchCommand", "");
        assertFalse(CommandLog.queryLogs(app, false).isEmpty());
        List<String> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("com.syneren.android.mdm.REMOVE_DEVICE_COMPLETE"));

        JSONObject result = pipeline.runCommand("RemoveDevice", "{\"remains_work_profile\":false}");

        assertEquals("true", result.getString("Status"));
        assertTrue(ProfileTable.getAllProfiles(app).isEmpty());
        assertTrue(NotifyMessages.getMessages(app, false, 0).isEmpty());
        assertTrue(CommandLog.queryLogs(app, false).isEmpty());
        assertTrue(PrefsHelper.getBoolean(app, "remove_device", false));
        assertFalse((Boolean) SharedPreferences2.getPreference(app, "setup_complete", true));
        assertEquals(List.of("com.syneren.android.mdm.REMOVE_DEVICE_COMPLETE"), local);
        assertFalse(dpm.isDeviceOwnerApp(app.getPackageName()));

        int readies = pipeline.server().requests("/ready").size();
        pipeline.push();
        pipeline.drive();
        assertEquals(readies, pipeline.server().requests("/ready").size());
    }
}
