/*
 * Wi-Fi identifier kinds, ssid or bssid, as lowercase constant names.
 */
package policy;

public enum WifiIdentifierType {
    ssid,
    bssid
}
