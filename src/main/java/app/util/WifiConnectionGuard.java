/*
 * Checks the current Wi-Fi connection against the access policy. When the network is judged
 * blocked, it is disabled, a message activity is started with its SSID, and a policy violation is
 * reported. The message and report are throttled through the static lastDisableTimeMs, which all
 * instances share.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.prefs.WifiAccessIds;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.activity.SetWifiProfileMessageActivity;

public class WifiConnectionGuard {

    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    private static long lastDisableTimeMs;

    public WifiConnectionGuard(Context context) {
        this.context = context;

        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiConnected() {

        boolean isConnected = false;
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        if (allNetworkInfo != null) {
            for (NetworkInfo info : allNetworkInfo) {
                // Only the first Wi-Fi entry is checked; with no Wi-Fi entry the result is false.
                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                    isConnected = info.isConnectedOrConnecting();
                    break;
                }
            }
        }

        return isConnected;
    }

    public void disableBlockedNetwork() {

        if (wifiManager != null) {
            WifiInfo wm = wifiManager.getConnectionInfo();
            if (wm != null) {
                int networkId = wm.getNetworkId();

                Logger.debug("wifi info [ID:" + networkId + ", SSID:" + wm.getSSID() + ", BSSID:" + wm.getBSSID() + "]");

                // A network id of -1 means no configured network is associated, so there is
                // nothing to disable.
                if (networkId != -1 && isBlockedNetwork(wm)) {
                    Logger.info("diable Wi-Fi network.");
                    long nowTimeMs = System.currentTimeMillis();
                    if (wifiManager.disableNetwork(networkId)) {
                        // show the message at most once every 5 seconds
                        if (lastDisableTimeMs != 0 && nowTimeMs <= lastDisableTimeMs + (5 * 1000))
                            return;
                        Intent messageIntent = new Intent(context,
                                SetWifiProfileMessageActivity.class);
                        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        String ssid = normalizeSsid(wm.getSSID());
                        if (!TextUtils.isEmpty(ssid)) {
                            String extras = String.format("SSID:%s\n", ssid);
                            messageIntent.putExtra(
                                    "com.syneren.android.mdm.activity.wifi.profile.ssid.data", extras);
                        }
                        context.startActivity(messageIntent);
                        PolicyReporter.sendPolicyViolationStatus(context, PolicyReporter.PolicyType.WIFI_ACCESS_POLICY, true);

                        // The timestamp advances only when the message is shown, so skipped
                        // repeats do not extend the quiet period.
                        lastDisableTimeMs = nowTimeMs;
                    }
                }
            }
        }
    }

    public static String unquoteSsid(String ssid, boolean nullForQuotes) {
        // Strips one pair of surrounding double quotes: "\"Office\"" becomes Office and "\"\""
        // becomes empty. Null, empty, a lone quote character and an unquoted name come back
        // unchanged.
        if (TextUtils.isEmpty(ssid) || ssid.length() <= 1 || !ssid.startsWith("\"") || !ssid.endsWith("\"")) {
            return ssid;
        }
        return ssid.substring(1, ssid.length() - 1);
    }

    public static String normalizeSsid(String ssid) {
        return WifiConnectionGuard.unquoteSsid(ssid, false);
    }

    private boolean isBlockedNetwork(WifiInfo wifiInfo) {

        String ssid = normalizeSsid(wifiInfo.getSSID());
        String bssid = wifiInfo.getBSSID();
        // An unset list type is read as -1 and passed through; the verdict comes entirely from
        // WifiAccessIds.checkWifiAccessId.
        int accessIdType = PolicyDispatcher.getPolicyInt(
                context, "wifi_access_list_type", -1);

        return WifiAccessIds.checkWifiAccessId(context, ssid, bssid, accessIdType);
    }
}
