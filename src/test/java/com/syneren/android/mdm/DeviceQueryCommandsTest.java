package com.syneren.android.mdm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.os.Process;
import android.os.storage.StorageManager;

import com.syneren.android.mdm.model.ProfileTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

import app.config.ProfileData;
import app.util.PrefsHelper;
import policy.PolicyDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** InstalledApplicationList and RestrictsSettingsCondition through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostStorageStatsManager.class)
public class DeviceQueryCommandsTest {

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

    private int nextUid = 10100;

    private void install(String packageName, String label, String version, boolean system, boolean launcher) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        info.applicationInfo.uid = nextUid++;
        pm.installPackage(info);
        pm.setPackagesForUid(info.applicationInfo.uid, packageName);
        if (launcher) {
            ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** The launcher apps the host has installed, plus Play services, which has no launcher entry. */
    @Test
    public void installedApplicationListReportsTheHostsApps() throws Exception {
        install("com.example.notes", "Notes", "2.1", false, true);
        install("com.google.android.gms", "Google Play services", "23.1", true, false);
        install("com.example.service", "Background service", "1.0", false, false);
        StorageStats notesStorage = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(notesStorage, "codeBytes", 4000L);
        ReflectionHelpers.setField(notesStorage, "dataBytes", 300L);
        ReflectionHelpers.setField(notesStorage, "cacheBytes", 20L);
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, "com.example.notes", Process.myUserHandle(), notesStorage);

        JSONObject result = pipeline.runCommand("InstalledApplicationList", "");

        assertEquals("true", result.getString("Status"));
        JSONArray apps = new JSONArray(result.getString("Value"));
        Map<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < apps.length(); i++) {
            byId.put(apps.getJSONObject(i).getString("Identifier"), apps.getJSONObject(i));
        }
        JSONObject notes = byId.get("com.example.notes");
        assertEquals("Notes", notes.getString("Name"));
        assertEquals("2.1", notes.getString("Version"));
        assertEquals(4320L, notes.getLong("Size"));
        assertFalse(notes.getBoolean("SystemApp"));
        assertTrue(notes.getBoolean("Visible"));
        assertFalse(notes.has("AreaType"));
        JSONObject gms = byId.get("com.google.android.gms");
        assertEquals("23.1", gms.getString("Version"));
        assertTrue(gms.getBoolean("SystemApp"));
        assertFalse(byId.containsKey("com.example.service"));
    }

    /**
     * The state of each asked name as the profiles left it; a name the command does not know is
     * left out.
     */
    @Test
    public void restrictsSettingsConditionReportsEachNameAsked() throws Exception {
        ProfileData profile = new ProfileData();
        profile.setUuid("device-settings-1");
        profile.setVersion(3);
        profile.setName("Device settings");
        profile.setPlainContents("[]");
        ProfileTable.saveProfile(app, profile, ProfileTable.ProfileType.DEVICE_SETTING);
        PolicyDispatcher.setPolicyBoolean(app, "camera_restrict", true);
        PrefsHelper.putBoolean(app, "restrict_outgoing_state", true);
        PrefsHelper.putInt(app, "restrict_outgoing_list_type", 2);
        PolicyDispatcher.setPolicyBoolean(app, "display_command_log", true);

        JSONObject result = pipeline.runCommand("RestrictsSettingsCondition", "[\"RestrictCamera\",\"RestrictBluetooth\","
                + "\"SetTelephoneCallProfile\",\"Profiles\",\"NoSuchSetting\",\"RestrictDisplayCommandLog\",\"RestrictDisplayDeviceRestriction\"]");

        assertEquals("true", result.getString("Status"));
        JSONObject value = new JSONObject(result.getString("Value"));
        assertTrue(value.getJSONObject("RestrictCamera").getBoolean("status"));
        assertEquals("SUCCESS", value.getJSONObject("RestrictCamera").getString("applied_status"));
        assertFalse(value.getJSONObject("RestrictBluetooth").getBoolean("status"));
        assertTrue(value.getJSONObject("SetTelephoneCallProfile").getBoolean("status"));
        assertEquals(2, value.getJSONObject("SetTelephoneCallProfile").getInt("list_type"));
        JSONObject applied = value.getJSONArray("Profiles").getJSONObject(0);
        assertEquals("device-settings-1", applied.getString("profile_uuid"));
        assertEquals(3, applied.getInt("profile_version"));
        assertFalse(value.has("NoSuchSetting"));
        assertTrue(value.getJSONObject("RestrictDisplayCommandLog").getBoolean("status"));
        assertFalse(value.getJSONObject("RestrictDisplayDeviceRestriction").getBoolean("status"));

        JSONObject empty = pipeline.runCommand("RestrictsSettingsCondition", "");
        assertEquals("false", empty.getString("Status"));
        assertEquals("Queries is zero.", empty.getString("Error"));
    }
}
