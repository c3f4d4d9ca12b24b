package app.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Reads whether the Wi-Fi access point (hotspot) is on, through the hidden
 * WifiManager.isWifiApEnabled.
 */
public class WifiApStateReader {
    private final WifiManager wifiManager;

    public WifiApStateReader(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * False when the state cannot be read.
     */
    public boolean isApEnabled() {
        if (wifiManager == null) {
            return false;
        }
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            Logger.warn("isWifiApEnabled: " + e);
            return false;
        }
    }
}
