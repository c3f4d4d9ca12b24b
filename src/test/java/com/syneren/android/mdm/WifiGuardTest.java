package com.syneren.android.mdm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.syneren.android.mdm.activity.SetWifiProfileMessageActivity;
import com.syneren.android.mdm.syneren.DeviceInfo;
import com.syneren.android.mdm.service.SynerenDeviceAdminService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import app.prefs.InfoQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi under the managed WifiConnectionPolicy, through the receiver that the monitor service
 * (SynerenDeviceAdminService) registers: a network off the whitelist is disabled and
 * SetWifiProfileMessageActivity shown (WifiConnectionGuard); with turn_off, Wi-Fi switched on again
 * is switched off by the WifiOnOffControl plug.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class WifiGuardTest {

    private Pipeline pipeline;
    private Application app;
    private WifiManager wifi;
    private ServiceController<SynerenDeviceAdminService> monitor;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        wifi = app.getSystemService(WifiManager.class);
    }

    @After
    public void tearDown() throws Exception {
        if (monitor != null) {
            monitor.destroy();
        }
        pipeline.stop();
    }

    private void installAndStartMonitor(JSONObject wifiPolicy) throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidManageProfile",
                Profiles.profile("p-wifi", 1, "WifiConnectionPolicy",
                        wifiPolicy.put("enabled", true).put("monitoring", true).put("uri", "https://mdm/wifi")));
        assertEquals(result.toString(), "true", result.getString("Status"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the install started is not part of these tests
        }
        monitor = Robolectric.buildService(SynerenDeviceAdminService.class).create();
    }

    /** The host joins a configured network and sends the system's network-state broadcast. */
    private int connect(String ssid, String bssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        int id = wifi.addNetwork(config);
        wifi.enableNetwork(id, false);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(id);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private List<DeviceInfo> queued(String requestType) {
        List<DeviceInfo> out = new ArrayList<>();
        for (Object item : InfoQueue.getInfoQueue(app)) {
            if (requestType.equals(((DeviceInfo) item).getModel())) {
                out.add((DeviceInfo) item);
            }
        }
        return out;
    }

    @Test
    public void networkOffTheWhitelistIsDisabledAndTheNoticeShown() throws Exception {
        installAndStartMonitor(new JSONObject().put("control_type", "whitelist").put("ssid_whitelist",
                new JSONArray().put(new JSONObject().put("ssid", "\"Office\"").put("bssid", ""))));

        int cafe = connect("Cafe", "00:11:22:33:44:66");

        assertFalse(shadowOf(wifi).isNetworkEnabled(cafe));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(SetWifiProfileMessageActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("SSID:Cafe\n", shown.getStringExtra("com.syneren.android.mdm.activity.wifi.profile.ssid.data"));
        Activity notice = Robolectric.buildActivity(SetWifiProfileMessageActivity.class, shown).setup().get();
        assertTrue(Screens.texts(notice).toString(), Screens.texts(notice).contains(notice.getString(R.string.wifi_restrict)));
        List<DeviceInfo> reports = queued("WifiConnectionPolicy");
        assertEquals(1, reports.size());
        assertEquals("https://mdm/wifi", reports.get(0).getDeviceId());
    }

    @Test
    public void whitelistedNetworkStaysConnected() throws Exception {
        installAndStartMonitor(new JSONObject().put("control_type", "whitelist").put("ssid_whitelist",
                new JSONArray().put(new JSONObject().put("ssid", "\"Office\"").put("bssid", ""))));

        int office = connect("Office", "00:11:22:33:44:55");

        assertTrue(shadowOf(wifi).isNetworkEnabled(office));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(queued("WifiConnectionPolicy").isEmpty());
    }

    @Test
    public void wifiTurnedOnUnderTurnOffIsSwitchedOffAgainAndReported() throws Exception {
        installAndStartMonitor(new JSONObject().put("control_type", "turn_off"));
        assertFalse(wifi.isWifiEnabled());

        // The user switches Wi-Fi on; the system sends the state change.
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(wifi.isWifiEnabled());
        List<DeviceInfo> reports = queued("WifiConnectionPolicy");
        assertEquals(1, reports.size());
        assertEquals("turn_off", reports.get(0).getUri());
    }
}
