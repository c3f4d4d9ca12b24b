package com.syneren.android.mdm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EraseDevice and SdCardWipe through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class EraseCommandsTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** The success is reported first; then the factory-reset restriction goes and the device is wiped. */
    @Test
    public void eraseForDeviceReportsThenWipes() throws Exception {
        pipeline = Pipeline.start();
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        dpm.addUserRestriction(admin, UserManager.DISALLOW_FACTORY_RESET);

        JSONObject result = pipeline.runCommand("EraseDevice",
                "{\"erase_device_type\":\"for_device\",\"with_factory_reset_protection\":true}");

        assertEquals("true", result.getString("Status"));
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
        assertFalse(dpm.getUserRestrictions(admin).getBoolean(UserManager.DISALLOW_FACTORY_RESET));
        assertTrue(PrefsHelper.getLong(app, "erase_device_receive_time", 0L) > 0);
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    /** In the work profile of a personal device, the profile is wiped with the message as reason. */
    @Test
    public void eraseForWorkWipesTheWorkProfile() throws Exception {
        pipeline = Pipeline.startAsProfileOwner();

        JSONObject result = pipeline.runCommand("EraseDevice",
                "{\"erase_device_type\":\"for_work\",\"message\":\"Work data removed\"}");

        assertEquals("true", result.getString("Status"));
        HostDevicePolicyManager host = Shadow.extract(dpm);
        assertEquals(List.of("Work data removed"), host.getWipeReasons());
        assertTrue(PrefsHelper.getLong(app, "erase_device_receive_time", 0L) > 0);
    }

    /** A device owner without a work area has no work profile to erase. */
    @Test
    public void eraseForWorkWithoutWorkAreaFails() throws Exception {
        pipeline = Pipeline.start();
        JSONObject result = pipeline.runCommand("EraseDevice",
                "{\"erase_device_type\":\"for_work\",\"message\":\"Work data removed\"}");

        assertEquals("false", result.getString("Status"));
        assertEquals("erase device failed, because it was already deleted.", result.getString("Error"));
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void eraseWithEmptyParamsFails() throws Exception {
        pipeline = Pipeline.start();
        JSONObject result = pipeline.runCommand("EraseDevice", "");

        assertEquals("false", result.getString("Status"));
        assertEquals("json parse error", result.getString("Error"));
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
    }

    /** Files under the card go; the kept folders (DCIM, Android, LOST.DIR) and hidden entries stay. */
    @Test
    public void sdCardWipeClearsTheGivenCard() throws Exception {
        pipeline = Pipeline.start();
        File card = new File(app.getCacheDir(), "sdcard1");
        File photo = write(new File(card, "DCIM/Camera/photo.jpg"));
        File song = write(new File(card, "Music/song.mp3"));
        File appData = write(new File(card, "Android/data/com.example/file.bin"));
        File hidden = write(new File(card, ".nomedia"));
        File note = write(new File(card, "note.txt"));
        assertTrue(new File(card, "LOST.DIR").mkdirs());

        JSONObject result = pipeline.runCommand("SdCardWipe",
                new JSONObject().put("external_path", card.getPath()).toString());

        assertEquals("true", result.getString("Status"));
        assertFalse(photo.exists() || song.exists() || appData.exists() || note.exists());
        assertFalse(new File(card, "Music").exists());
        assertFalse(new File(card, "DCIM/Camera").exists());
        assertTrue(new File(card, "DCIM").isDirectory());
        assertTrue(new File(card, "Android").isDirectory());
        assertTrue(new File(card, "LOST.DIR").isDirectory());
        assertTrue(hidden.exists());
    }

    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }
}
