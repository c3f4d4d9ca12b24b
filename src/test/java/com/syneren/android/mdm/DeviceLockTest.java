package com.syneren.android.mdm;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.DeviceLockActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device lock screen: the local lock policy locks after the failed attempts, DisableLocalLock unlocks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class DeviceLockTest {

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        InformationScreensTest.makeDeviceOwner();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** The system tells the device admin of a wrong unlock password. */
    private void passwordFailed() {
        new DeviceAdminEventReceiver().onPasswordFailed(app,
                new Intent("android.app.action.ACTION_PASSWORD_FAILED"), Process.myUserHandle());
    }

    @Test
    public void localLockShowsTheLockScreenAfterTheFailedAttemptsAndDisableLocalLockClosesIt() throws Exception {
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-lock", 1,
                "SetLocalLockPolicy", new JSONObject().put("status", true)
                        .put("max_failed_password_attempts", 2).put("phone_number", "0312345678")
                        .put("message", "Call the help desk")));
        assertEquals(result.toString(), "true", result.getString("Status"));

        passwordFailed();
        assertNull(shadowOf(app).getNextStartedActivity());
        passwordFailed();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceLockActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DeviceLockActivity> controller =
                Robolectric.buildActivity(DeviceLockActivity.class, started).setup();
        DeviceLockActivity lock = controller.get();
        List<String> texts = Screens.texts(lock);
        assertTrue(texts.toString(), texts.contains("Call the help desk"));
        assertTrue(texts.toString(), texts.contains("0312345678"));
        // Back does not leave the lock screen.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        assertEquals("true", pipeline.runCommand("DisableLocalLock", "").getString("Status"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lock.isFinishing());
        assertFalse(DeviceLockActivity.isLockRequired(app));
    }
}
