package com.syneren.android.mdm;

import android.app.Application;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.syneren.android.mdm.activity.SettingCheckActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings check screen: each stored policy next to what the device reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class SettingCheckScreenTest {

    private Pipeline pipeline;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    @Test
    public void showsTheBluetoothPolicyAndTheRestrictionInForce() throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidManageProfile", Profiles.profile("p-bt", 1,
                "BluetoothPolicy", new JSONObject().put("enabled", true).put("control_type", "update_restrict")));
        assertEquals(result.toString(), "true", result.getString("Status"));

        SettingCheckActivity screen = Robolectric.buildActivity(SettingCheckActivity.class).setup().get();

        assertTrue(((Switch) screen.findViewById(R.id.blue_tooth_restrict)).isChecked());
        assertEquals("制限中", ((TextView) screen.findViewById(R.id.blue_tooth_txt)).getText().toString());
        assertEquals("設定あり", ((TextView) screen.findViewById(R.id.automation_test_bluetooth_policy_enabled)).getText().toString());
        assertEquals("詳細な設定の変更を制限する",
                ((TextView) screen.findViewById(R.id.automation_test_bluetooth_policy_control_type)).getText().toString());
        // No camera policy: that row shows no restriction.
        assertFalse(((Switch) screen.findViewById(R.id.automation_test_camera_policy_switch)).isChecked());

        screen.findViewById(R.id.blue_tooth_start).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
