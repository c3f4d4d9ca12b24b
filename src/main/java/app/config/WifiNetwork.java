/*
 * Pairs an SSID with a BSSID, upper-casing the BSSID with Locale.ROOT so "aa:bb:cc" is stored as
 * "AA:BB:CC" whatever the device locale.
 */
package app.config;

import java.util.Locale;

public class WifiNetwork {
    private String ssid;
    private String bssid;

    public WifiNetwork(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid.toUpperCase(Locale.ROOT);
    }

    public String getBssid() {
        return this.bssid;
    }

    public String getSsid() {
        return this.ssid;
    }
}
