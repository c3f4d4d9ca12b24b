package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import app.util.Logger;
import app.util.PolicyReporter;

import policy.PolicyDispatcher;

/**
 * Device-management plug "WifiOnOffControl", run by WifiBroadcastReceiver when the Wi-Fi state
 * changes and by SynerenWorkerService on each Ready: while the Wi-Fi restriction is in force
 * (wifi_restrict), Wi-Fi that was switched on is switched off again and the violation reported.
 */
public class WifiOnOffControl extends BaseIntentCommand {

    public WifiOnOffControl(Context context) {
        super(context);
    }

    @Override
    protected void handle(Intent intent) {
        if (!PolicyDispatcher.getPolicyBoolean(context, "wifi_restrict", false)) {
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return;
        }
        Logger.info("Wi-Fi is restricted: turn Wi-Fi off.");
        wifiManager.setWifiEnabled(false);
        PolicyReporter.sendPolicyViolationStatus(context, PolicyReporter.PolicyType.WIFI_CONNECTION_POLICY, true);
    }
}
