package com.syneren.android.mdm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.LostModeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DeviceLock, EnableLostMode and DisableLostMode through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LockCommandsTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;
    private KeyguardManager keyguard;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        keyguard = app.getSystemService(KeyguardManager.class);
    }

    @After
    public void tearDown() throws Exception {
        if (pipeline != null) {
            pipeline.stop();
        }
    }

    /**
     * The device has a screen lock, so the reset token the app registers waits for the user to
     * confirm the credential; once confirmed, the password is reset with the token and the device
     * locks.
     */
    @Test
    public void deviceLockResetsPasswordWithTokenThenLocks() throws Exception {
        pipeline = Pipeline.start();
        shadowOf(keyguard).setIsDeviceSecure(true);

        JSONObject first = pipeline.runCommand("DeviceLock", "{\"password\":\"4711\"}");

        assertEquals("false", first.getString("Status"));
        assertEquals("password can't be reset because token is not active", first.getString("Error"));
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf(dpm).activateResetToken(DeviceAdminEventReceiver.getComponentName(app));
        JSONObject second = pipeline.runCommand("DeviceLock", "{\"password\":\"4711\"}");

        assertEquals("true", second.getString("Status"));
        assertEquals("4711", shadowOf(dpm).getLastSetPassword());
        assertTrue(keyguard.isKeyguardLocked());
    }

    /**
     * On a device owner the app takes locations from Play services' fused provider, which this
     * host lacks (the app would wait 60 s for fixes); as a device administrator it reads the
     * platform's LocationManager, and its password cannot be reset.
     */
    @Test
    public void lostModeShowsMessageReportsLocationAndEndsOnDisable() throws Exception {
        pipeline = Pipeline.startAsDeviceAdmin();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        JSONObject enabled = pipeline.runCommand("EnableLostMode",
                "{\"password\":\"2468\",\"message\":\"Please return this phone\",\"phone_number\":\"03-1234-5678\"}");

        assertEquals("true", enabled.getString("Status"));
        JSONObject value = new JSONObject(enabled.getString("Value"));
        assertFalse(value.getBoolean("IsUpdatedPasscode"));
        assertEquals(35.68, value.getJSONObject("Location").getDouble("latitude"), 1e-9);
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(PrefsHelper.getBoolean(app, "enable_lost_mode", false));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LostModeActivity.class.getName(), started.getComponent().getClassName());
        Activity lostMode = Robolectric.buildActivity(LostModeActivity.class, started).setup().get();
        List<String> texts = Screens.texts(lostMode);
        assertTrue(texts.toString(), texts.contains("Please return this phone"));
        assertTrue(texts.toString(), texts.contains("03-1234-5678"));

        JSONObject disabled = pipeline.runCommand("DisableLostMode", "");

        assertEquals("true", disabled.getString("Status"));
        assertEquals("false", new JSONObject(disabled.getString("Value")).getString("IsPasswordEncryptionEnabled"));
        assertFalse(PrefsHelper.getBoolean(app, "enable_lost_mode", true));
        assertEquals("", PrefsHelper.getString(app, "lost_mode_message", null));
        assertTrue(lostMode.isFinishing());
    }

    @Test
    public void enableLostModeWithoutPasswordFails() throws Exception {
        pipeline = Pipeline.start();
        JSONObject result = pipeline.runCommand("EnableLostMode", "{\"message\":\"Please return this phone\"}");

        assertEquals("false", result.getString("Status"));
        assertEquals("not password", result.getString("Error"));
        assertFalse(PrefsHelper.getBoolean(app, "enable_lost_mode", false));
    }
}
