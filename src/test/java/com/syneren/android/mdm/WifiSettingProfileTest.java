package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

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

import app.prefs.WifiConfigs;
import app.config.StringPair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi configuration of a service profile (WifiSetting). */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingProfileTest {

    private Pipeline pipeline;
    private Application app;
    private WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        wifiManager = app.getSystemService(WifiManager.class);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(DeviceAdminEventReceiver.getComponentName(app));
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    private WifiConfiguration network(String ssid) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    @Test
    public void networkIsAddedAndRecordedThenForgottenWithTheProfile() throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidServiceProfile", Profiles.profile("p-wifi", 1,
                "WifiSetting", new JSONObject().put("ssid", "Office-WiFi").put("encryption_type", "wpa")
                        .put("pre_shared_key", "passphrase1").put("auto_join", true)));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(ProfileTable.ProfileType.SERVICE_SETTINGS,
                ProfileTable.getProfileByUuidAndVersion(app, "p-wifi", 1).getType());
        WifiConfiguration config = network("Office-WiFi");
        assertEquals("\"passphrase1\"", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        StringPair recorded = (StringPair) WifiConfigs.getByProfile(app, "p-wifi").get(0);
        assertEquals("Office-WiFi", recorded.getSecond());
        assertEquals(1, Profiles.updateBroadcasts("UPDATE_SERVICE_SETTINGS"));

        assertEquals("true", Profiles.remove(pipeline, "p-wifi", 1).getString("Status"));

        assertNull(network("Office-WiFi"));
        assertTrue(WifiConfigs.getByProfile(app, "p-wifi").isEmpty());
        assertEquals(2, Profiles.updateBroadcasts("UPDATE_SERVICE_SETTINGS"));
    }

    @Test
    public void enterpriseNetworksGetTheirInnerAuthentication() throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidServiceProfile", Profiles.profile("p-eap", 1,
                "WifiSetting", enterprise("Office-TTLS", "ttls", "mschapv2"),
                "WifiSetting", enterprise("Office-PEAP", "peap", "gtc")));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(WifiEnterpriseConfig.Eap.TTLS, network("Office-TTLS").enterpriseConfig.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, network("Office-TTLS").enterpriseConfig.getPhase2Method());
        assertEquals(WifiEnterpriseConfig.Phase2.GTC, network("Office-PEAP").enterpriseConfig.getPhase2Method());
    }

    private static JSONObject enterprise(String ssid, String eapType, String innerAuthentication) throws Exception {
        return new JSONObject().put("ssid", ssid).put("encryption_type", "wpa_enterprise")
                .put("enterprise_configs", new JSONObject().put("eap_types", new JSONArray().put(eapType))
                        .put("inner_authentication", innerAuthentication).put("username", "alice")
                        .put("password", "secret1").toString());
    }
}
