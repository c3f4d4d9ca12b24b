/*
 * Base for Wi-Fi helpers: keeps the Context and fetches the WifiManager system service from it
 * once, at construction, for subclasses.
 */
package app.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public abstract class WifiBase {
    protected Context context;
    protected WifiManager wifiManager;

    public WifiBase(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
