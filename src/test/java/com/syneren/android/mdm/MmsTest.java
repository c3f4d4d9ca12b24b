package com.syneren.android.mdm;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;

import com.syneren.android.mdm.model.ProfileTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.MmsSettings;
import app.config.RealtimeScanSetting;
import app.config.ScheduledScanSetting;
import app.util.MmsSettingsUtils;
import app.util.PrefsHelper;
import app.prefs.Cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Anti-malware (MMS) through the vendor SDK stand-in, whose login (a licence check) always
 * refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsTest {

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** The host: the vendor app is installed and its connection-manager service binds. */
    private void installVendorApp() {
        PackageInfo mms = new PackageInfo();
        mms.packageName = "com.mcafee.mdm";
        shadowOf(app.getPackageManager()).installPackage(mms);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.mcafee.mdm", "com.mcafee.mdm.connmgr.MdmConnMgrService"), new Binder());
    }

    private static String mmsProfile(String uuid) throws Exception {
        return Profiles.profile(uuid, 1,
                "SetActivateData", new JSONObject().put("vendor_key", "vk-1").put("uri", "mms://activate"),
                "SetAppDownload", new JSONObject().put("uri", "http://pipeline.example/mms.apk"),
                "SetDefinitionAutoUpdate", new JSONObject().put("status", true).put("update_interval", 1)
                        .put("interval_weekday", 3).put("interval_start_time", "02:30"),
                "SetRealtimeScan", new JSONObject().put("status", true),
                "SetScheduleScan", new JSONObject().put("status", true).put("scan_interval", 1)
                        .put("interval_weekday", 2).put("interval_start_time", "01:15"));
    }

    @Test
    public void mmsProfileStoresItsSettingsAndStartsTheManager() throws Exception {
        // Without the vendor app the items are stored, an install is asked for and the info
        // update is sent at once.
        JSONObject result = Profiles.install(pipeline, "InstallAndroidMmsProfile", mmsProfile("p-mms"));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(ProfileTable.ProfileType.MMS_SETTINGS,
                ProfileTable.getProfileByUuidAndVersion(app, "p-mms", 1).getType());
        assertEquals("vk-1", MmsSettings.loadVendorKey(app));
        assertEquals("http://pipeline.example/mms.apk", MmsSettings.loadDownloadUri(app));
        assertTrue(RealtimeScanSetting.isRealtimeScanEnabled(app));
        assertEquals(2, ScheduledScanSetting.loadIntervalWeekday(app));
        assertEquals("01:15", ScheduledScanSetting.loadIntervalStartTime(app));
        assertTrue(PrefsHelper.getBoolean(app, "update_enable", false));
        assertEquals(Cleanup.MmsState.MMS_INSTALL.ordinal(), MmsSettingsUtils.getNotifyAction(app));
        assertEquals(1, Profiles.updateBroadcasts("MmsInfoUpdateNotifications"));

        // With the vendor app the manager is started; the refused login sends no info update.
        installVendorApp();
        JSONObject again = Profiles.install(pipeline, "InstallAndroidMmsProfile", mmsProfile("p-mms2"));
        assertEquals("true", again.getString("Status"));
        assertEquals(Cleanup.MmsState.MMS_NONE.ordinal(), MmsSettingsUtils.getNotifyAction(app));
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) {
            pipeline.drive();
            Thread.sleep(20);
        }
        assertEquals(1, Profiles.updateBroadcasts("MmsInfoUpdateNotifications"));
    }

    @Test
    public void mmsItemsWithBadParametersFail() throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidMmsProfile", Profiles.profile("p-bad", 1,
                "SetActivateData", new JSONObject().put("vendor_key", "vk-1"),
                "SetScheduleScan", new JSONObject().put("status", true).put("scan_interval", 1)
                        .put("interval_weekday", 7).put("interval_start_time", "01:15")));

        assertEquals("false", result.getString("Status"));
        JSONArray items = new JSONArray(result.getString("Error"));
        for (int i = 0; i < items.length(); i++) {
            assertEquals("invalid parameters", items.getJSONObject(i).getString("msg"));
        }
        assertEquals("", MmsSettings.loadVendorKey(app));
    }

    @Test
    public void commandsAnswerWhenTheLoginIsRefused() throws Exception {
        JSONObject notLinked = pipeline.runCommand("AppVersionUp",
                new JSONObject().put("SetAppDownload", new JSONObject().put("uri", "http://x/mms.apk")).toString());
        assertEquals("false", notLinked.getString("Status"));
        assertEquals("mms is not linked", notLinked.getString("Error"));
        JSONObject missing = pipeline.runCommand("VirusScan", "");
        assertEquals("mms doesn't exist", missing.getString("Error"));

        PrefsHelper.putString(app, "vendor_key", "vk-1");
        installVendorApp();
        JSONObject upgrade = pipeline.runCommand("AppVersionUp",
                new JSONObject().put("SetAppDownload", new JSONObject().put("uri", "http://x/mms.apk")).toString());
        assertEquals("true", upgrade.getString("Status"));
        assertEquals(Cleanup.MmsState.MMS_UPGRADE.ordinal(), MmsSettingsUtils.getNotifyAction(app));
        for (String command : new String[]{"MmsInformation", "VirusScan", "VirusDefinitionUpdate"}) {
            JSONObject refused = pipeline.runCommand(command, "");
            assertEquals(command, "false", refused.getString("Status"));
            assertEquals(command, "mms is not running", refused.getString("Error"));
        }
    }
}
