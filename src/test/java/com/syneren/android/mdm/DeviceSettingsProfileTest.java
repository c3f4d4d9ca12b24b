package com.syneren.android.mdm;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.service.SynerenLocationListenerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.OutgoingNumbers;
import app.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The legacy device-setting items of a standard profile: applied by InstallProfile, undone by RemoveProfile. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsProfileTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;
    private UserManager userManager;
    private WifiManager wifiManager;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        userManager = app.getSystemService(UserManager.class);
        wifiManager = app.getSystemService(WifiManager.class);
        admin = DeviceAdminEventReceiver.getComponentName(app);
        // The host: an active device-owner admin with its declared policies, radios on, storage
        // not encrypted, and the grants the user gave (location, modify system settings).
        shadowOf(dpm).setActiveAdmin(admin);
        for (int policy : new int[]{DeviceAdminInfo.USES_POLICY_DISABLE_CAMERA,
                DeviceAdminInfo.USES_ENCRYPTED_STORAGE, DeviceAdminInfo.USES_POLICY_EXPIRE_PASSWORD}) {
            shadowOf(dpm).grantPolicy(admin, policy);
        }
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        wifiManager.setWifiEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    private static JSONObject on() throws Exception {
        return new JSONObject().put("status", true);
    }

    @Test
    public void restrictionsTurnRadiosOffAndSetUserRestrictionsUntilRemoved() throws Exception {
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-restrict", 1,
                "RestrictBluetooth", on(), "RestrictTethering", on(), "RestrictExternalStorage", on(),
                "RestrictUsb", on(), "RestrictWifi", on()));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(wifiManager.isWifiEnabled());
        for (String key : new String[]{"bluetooth_restrict", "tethering_restrict",
                "external_storage_state", "usb_restrict", "wifi_restrict"}) {
            assertTrue(key, PrefsHelper.getBoolean(app, key, false));
        }
        String[] restrictions = {UserManager.DISALLOW_CONFIG_BLUETOOTH, UserManager.DISALLOW_CONFIG_TETHERING,
                UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA, UserManager.DISALLOW_USB_FILE_TRANSFER,
                UserManager.DISALLOW_CONFIG_WIFI};
        for (String restriction : restrictions) {
            assertTrue(restriction, userManager.hasUserRestriction(restriction));
        }

        assertEquals("true", Profiles.remove(pipeline, "p-restrict", 1).getString("Status"));

        for (String key : new String[]{"bluetooth_restrict", "tethering_restrict",
                "external_storage_state", "usb_restrict", "wifi_restrict"}) {
            assertFalse(key, PrefsHelper.getBoolean(app, key, true));
        }
        for (String restriction : restrictions) {
            assertFalse(restriction, userManager.hasUserRestriction(restriction));
        }
    }

    @Test
    public void passwordLockCallAndLocationSettingsApplyAndReset() throws Exception {
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-device", 2,
                "SetPasswordPolicy", new JSONObject().put("status", true).put("quality", "ALPHANUMERIC")
                        .put("minLength", 6).put("reuse_count", 3).put("lock_time", 5),
                "SetMaximumFailedPasswordsForWipe", new JSONObject().put("status", true).put("num", 10),
                "SetStorageEncryption", new JSONObject().put("encryption", 1),
                "SetLocalLockPolicy", new JSONObject().put("status", true)
                        .put("max_failed_password_attempts", 5).put("phone_number", "0312345678")
                        .put("message", "Call the help desk"),
                "SetTelephoneCallProfile", new JSONObject().put("status", true).put("list_type", 1)
                        .put("phone_number_whitelist", new JSONArray().put("0120000000")),
                "LastKnownLocation", new JSONObject().put("status", true).put("uri", "https://example.invalid/loc")
                        .put("notice_interval", 1).put("interval_time", "30")));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertEquals(3, dpm.getPasswordHistoryLength(admin));
        assertEquals(5 * 60 * 1000L, dpm.getMaximumTimeToLock(admin));
        assertEquals(10, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertTrue(dpm.getStorageEncryption(admin));
        assertTrue(PrefsHelper.getBoolean(app, "password_restrict", false));
        assertTrue(PrefsHelper.getBoolean(app, "wipe_restrict", false));
        assertTrue(PrefsHelper.getBoolean(app, "device_policy_storage_encryption", false));
        assertTrue(PrefsHelper.getBoolean(app, "local_lock_policy", false));
        assertEquals(5, PrefsHelper.getInt(app, "max_failed_password_attempts", 0));
        assertEquals("Call the help desk", PrefsHelper.getString(app, "local_lock_message", ""));
        assertTrue(PrefsHelper.getBoolean(app, "restrict_outgoing_state", false));
        // checkNumber answers whether a call is restricted: type 1 restricts what the list lacks.
        assertFalse(OutgoingNumbers.checkNumber(app, "0120000000", 1));
        assertTrue(OutgoingNumbers.checkNumber(app, "0399999999", 1));
        assertTrue(PrefsHelper.getBoolean(app, "location_check", false));
        assertEquals("https://example.invalid/loc", PrefsHelper.getString(app, "uri_location", ""));

        assertEquals("true", Profiles.remove(pipeline, "p-device", 2).getString("Status"));

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(0, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertFalse(dpm.getStorageEncryption(admin));
        for (String key : new String[]{"password_restrict", "wipe_restrict", "device_policy_storage_encryption",
                "local_lock_policy", "restrict_outgoing_state", "location_check"}) {
            assertFalse(key, PrefsHelper.getBoolean(app, key, true));
        }
        assertTrue(OutgoingNumbers.checkNumber(app, "0120000000", 1));
        assertEquals(SynerenLocationListenerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
