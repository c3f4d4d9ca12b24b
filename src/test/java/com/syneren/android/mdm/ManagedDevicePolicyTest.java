package com.syneren.android.mdm;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.os.UserManager;
import android.telephony.TelephonyManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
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

import app.prefs.OutgoingNumbers;
import app.prefs.WifiAccessIds;
import policy.AlwaysOnVpnPolicy2;
import policy.AttestationPolicy;
import policy.FactoryResetProtectionPolicy2;
import policy.JailbreakCheckPolicy;
import policy.SafetyNetAttestation;
import policy.BluetoothPolicy2;
import policy.OutgoingCallPolicy2;
import policy.PolicyDispatcher;
import policy.WifiConnectionPolicy2;
import policy.CameraPolicy2;
import policy.SafeBootPolicy2;
import policy.SimCardChangePolicy2;
import policy.SystemUpdatePolicy2;
import policy.UsbConnectionPolicy2;

import static com.syneren.android.mdm.Profiles.policy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The managed profile (InstallAndroidManageProfile): device and connection policies, installed and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class ManagedDevicePolicyTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;
    private UserManager userManager;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        userManager = app.getSystemService(UserManager.class);
        admin = DeviceAdminEventReceiver.getComponentName(app);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    private JSONObject install(String uuid, Object... items) throws Exception {
        return Profiles.install(pipeline, "InstallAndroidManageProfile", Profiles.profile(uuid, 1, items));
    }

    @Test
    public void devicePoliciesApplyAndReset() throws Exception {
        JSONObject result = install("p-device",
                "AndroidBeamPolicy", policy("restrict"),
                "BluetoothPolicy", policy("update_restrict").put("monitoring", true).put("uri", "https://mdm/bt"),
                "CameraPolicy", policy("restrict"),
                "ClipboardPolicy", policy("restrict"),
                "DebuggingFeaturesPolicy", policy("restrict"),
                "DeviceAttestationPolicy", policy("do_nothing"),
                "SafetyNetAttestationPolicy", policy("do_nothing"),
                "EmergencyPowerSaveModePolicy", policy("restrict"),
                "FactoryResetPolicy", policy("restrict"),
                "SynerenFactoryResetProtectionPolicy", policy("restrict").put("protected_accounts",
                        new JSONArray().put(new JSONObject().put("account_id", "1234567890"))),
                "JailbreakCheckSetting", new JSONObject().put("enabled", true),
                "PhysicalExternalMediaPolicy", policy("restrict"),
                "SafeBootPolicy", policy("restrict"),
                "ScreenCapturePolicy", policy("restrict"),
                "SystemUpdatePolicy", policy("auto"),
                "UsbConnectionPolicy", policy("restrict"));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(ProfileTable.ProfileType.MANAGED,
                ProfileTable.getProfileByUuidAndVersion(app, "p-device", 1).getType());
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_SAFE_BOOT));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER));
        assertTrue(dpm.getCameraDisabled(admin));
        assertTrue(dpm.getScreenCaptureDisabled(admin));
        assertEquals(SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC, dpm.getSystemUpdatePolicy().getPolicyType());
        assertEquals("update_restrict", BluetoothPolicy2.getBluetoothControlType(app, ""));
        assertEquals("https://mdm/bt", BluetoothPolicy2.getBluetoothUri(app, ""));
        assertEquals("restrict", CameraPolicy2.getCameraControlType(app, ""));
        assertTrue(SafeBootPolicy2.getSafeBootEnabled(app, false));
        assertTrue(UsbConnectionPolicy2.isUsbConnectionEnabled(app, false));
        assertEquals("auto", SystemUpdatePolicy2.getSystemUpdateControlType(app, ""));
        assertEquals("do_nothing", AttestationPolicy.getAttestationControlType(app, ""));
        assertEquals("do_nothing", SafetyNetAttestation.getSafetyNetControlType(app, ""));
        assertTrue(FactoryResetProtectionPolicy2.isFactoryResetProtectionEnabled(app, false));
        assertTrue(JailbreakCheckPolicy.isJailbreakCheckEnabled(app, false));

        assertEquals("true", Profiles.remove(pipeline, "p-device", 1).getString("Status"));

        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER));
        assertFalse(dpm.getCameraDisabled(admin));
        assertFalse(dpm.getScreenCaptureDisabled(admin));
        assertFalse(BluetoothPolicy2.getBluetoothEnabled(app, true));
        assertEquals("", SystemUpdatePolicy2.getSystemUpdateControlType(app, "x"));
        assertFalse(AttestationPolicy.isAttestationEnabled(app, true));
        assertFalse(FactoryResetProtectionPolicy2.isFactoryResetProtectionEnabled(app, true));
    }

    @Test
    public void connectionPoliciesApplyAndReset() throws Exception {
        // The host granted the phone permissions; the SIM carries a number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("09012345678");
        JSONObject result = install("p-conn",
                "AlwaysOnVpnPolicy", policy("restrict").put("package_name", "com.example.vpn").put("lockdown_enabled", true),
                "DataRoamingPolicy", policy("restrict"),
                "MobileNetworkPolicy", policy("restrict"),
                "NetworkResetPolicy", policy("restrict"),
                "SmsPolicy", policy("restrict"),
                "OutgoingCallPolicy", policy("blacklist").put("phone_number_blacklist", new JSONArray().put("0312345678")),
                "SimCardChangePolicy", policy("do_nothing"),
                "WifiConnectionPolicy", policy("whitelist").put("ssid_whitelist",
                        new JSONArray().put(new JSONObject().put("ssid", "\"Office\"").put("bssid", ""))));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_DATA_ROAMING));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_NETWORK_RESET));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_SMS));
        assertEquals("com.example.vpn", AlwaysOnVpnPolicy2.getPackageName(app, ""));
        assertEquals("09012345678", SimCardChangePolicy2.getSimAssignedPhoneNumber(app, ""));
        // The call blocker and the Wi-Fi guard read the lists through PolicyDispatcher.
        assertTrue(PolicyDispatcher.getPolicyBoolean(app, "restrict_outgoing_state", false));
        int callList = PolicyDispatcher.getPolicyInt(app, "restrict_outgoing_list_type", -1);
        assertEquals(2, callList);
        assertTrue(OutgoingNumbers.checkNumber(app, "0312345678", callList));
        assertFalse(OutgoingNumbers.checkNumber(app, "0399999999", callList));
        int wifiList = PolicyDispatcher.getPolicyInt(app, "wifi_access_list_type", -1);
        assertEquals(1, wifiList);
        // The guard blocks what the whitelist leaves out.
        assertFalse(WifiAccessIds.checkWifiAccessId(app, "Office", "00:11:22:33:44:55", wifiList));
        assertTrue(WifiAccessIds.checkWifiAccessId(app, "Cafe", "00:11:22:33:44:66", wifiList));

        assertEquals("true", Profiles.remove(pipeline, "p-conn", 1).getString("Status"));

        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_DATA_ROAMING));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_SMS));
        assertFalse(OutgoingCallPolicy2.getOutgoingCallEnabled(app, true));
        assertFalse(WifiConnectionPolicy2.isWifiConnectionEnabled(app, true));
        assertFalse(SimCardChangePolicy2.isSimChangeEnabled(app, true));
    }

    @Test
    public void unknownControlTypeFailsTheItem() throws Exception {
        JSONObject result = install("p-bad", "CameraPolicy", policy("explode"));

        assertEquals("false", result.getString("Status"));
        JSONObject item = new JSONArray(result.getString("Error")).getJSONObject(0);
        assertEquals("invalid parameters", item.getString("msg"));
        assertFalse(dpm.getCameraDisabled(admin));
        assertEquals(null, ProfileTable.getProfileByUuidAndVersion(app, "p-bad", 1));
    }
}
