package geofence2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.syneren.android.mdm.receiver.WifiBroadcastReceiver;

import app.config.GeoFenceDeviceLock;
import app.config.WifiNetwork;

import java.util.List;
import java.util.Locale;

import app.util.DeviceOwnerUtil;
import app.util.DeviceCapabilities;
import app.util.LocationUtils;
import app.util.Logger;

public class WifiCondition implements GeoFenceCondition {

    private final Context context;
    private final WifiManager wifiManager;
    private final List<WifiNetwork> networks;
    private final boolean enabled;

    public WifiCondition(Context context, GeoFenceDeviceLock lock) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.networks = lock.getWifiConnectionList();
        this.enabled = lock.getWifiConnectionEnabled();
    }

    private void applyWifiSetting() {
        boolean isDeviceOwner = DeviceOwnerUtil.isCurrentAppDeviceOwner();
        WifiBroadcastReceiver.disableLocation(context, isDeviceOwner);
    }

    /**
     * Returns true only when location control is supported and location was off and was switched
     * on here. The caller must then switch it off again.
     */
    private boolean applyWifiRestriction() {
        if (!DeviceCapabilities.supportsLocationControl()) {
            return false;
        }

        if (!LocationUtils.isLocationEnabled2(context)) {
            boolean isDeviceOwner = DeviceOwnerUtil.isDeviceOwnerApp2(context);
            WifiBroadcastReceiver.enableLocation(context, isDeviceOwner);
            return true;
        }

        return false;
    }

    private boolean matchesConnectedNetwork() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return false;
        }

        int networkId = info.getNetworkId();
        String ssid = info.getSSID();
        String bssid = info.getBSSID();

        Logger.debug("GeoFenceWifiChecker", "WifiInfo [ID:" + networkId + ", SSID:" + ssid + ", BSSID:" + bssid + "]");

        // A networkId of -1 or an empty SSID or BSSID counts as no match.
        if (networkId == -1 || TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
            return false;
        }

        // Only the connected BSSID is upper-cased. Configured BSSIDs are compared exactly as
        // stored.
        bssid = bssid.toUpperCase(Locale.ROOT);

        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            // ex. "AndroidWifi" -> AndroidWifi
            ssid = ssid.substring(1, ssid.length() - 1);
        }

        for (WifiNetwork wifi : networks) {
            String s = wifi.getSsid();
            String b = wifi.getBssid();
            boolean matched;

            // An empty configured BSSID matches any access point that has that SSID.
            if (b.equals("")) {
                matched = ssid.equals(s);
            } else {
                matched = ssid.equals(s) && bssid.equals(b);
            }

            if (matched) {
                return true;
            }
        }

        return false;
    }


    @Override
    public boolean matchesWifi() {

        // Order matters: location is switched on before the connection is read and switched off
        // afterwards. Without location, the SSID and BSSID may not be reported.
        final boolean disabled = applyWifiRestriction();
        final boolean lockable = matchesConnectedNetwork();

        if (disabled) {
            applyWifiSetting();
        }

        return lockable;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
