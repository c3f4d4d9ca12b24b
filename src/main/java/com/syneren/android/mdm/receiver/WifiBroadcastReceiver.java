/*
 * Handles Wi-Fi broadcasts for device management policy. A Wi-Fi on/off change runs the
 * WifiOnOffControl command and starts DeviceInitializer. A hotspot state change either only
 * reports a tethering violation (policy off) or stops the hotspot at most once per 5 seconds
 * (policy on). A network state change starts DeviceInitializer and, when the Wi-Fi access policy
 * is on and Wi-Fi is connected, disables blocked networks, with location turned on only for that
 * step when needed. lastApCheckTime is static, so the throttle is shared by all instances in the
 * process.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import policy.PolicyDispatcher;
import policy.TetheringPolicy2;

import com.syneren.android.mdm.syneren.addplug.DeviceManagementExecuter;

import app.util.LocationUtils;
import app.util.WifiApStateReader;
import app.util.DeviceCapabilities;
import app.util.PolicyReporter;
import app.util.WifiConnectionGuard;
import app.util.DeviceOwnerUtil;
import app.util.TetheringHelper;
import app.util.Logger;

import geofence2.DeviceInitializer;

public class WifiBroadcastReceiver extends BroadcastReceiver {

    /**
     * Time in epoch milliseconds of the last hotspot event seen while the AP was enabled; 0 until
     * the first one.
     */
    private static long lastApCheckTime = 0;

    /**
     * Switches location to sensors-only mode only when the flag is true and location is currently
     * off; errors are logged.
     */
    public static void enableLocation(Context context,boolean policyEnable){
        try{
            if(policyEnable) {
                if (!LocationUtils.isLocationEnabled2(context)){
                    DeviceOwnerUtil.setLocationMode(context, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
                }
            }
        } catch(Exception e) {
            Logger.error("[WifiBroadcastReceiver] setLocationEnable error");
        }
    }

    /**
     * When the flag is true, location is turned off whatever its earlier state, so callers should
     * use it only after enableLocation turned it on.
     */
    public static void disableLocation(Context context,boolean policyEnable){
        try{
            if(policyEnable){

                DeviceOwnerUtil.setLocationMode(context, Settings.Secure.LOCATION_MODE_OFF);
            }
        } catch(Exception e) {
            Logger.error("[WifiBroadcastReceiver] setLocationDisable error");
        }
    }

    protected void onNetworkStateChanged(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            NetworkInfo info = (NetworkInfo) extras.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                Logger.info("NetworkInfo State :" + state);
                // Only CONNECTED leads to action; every other state is just logged.
                switch (state) {
                    case CONNECTED:
                        // Only when Wi-Fi is connected
                        onWifiConnected(context);
                        break;
                    default:
                        // nop
                }
            }
        }
    }

    protected synchronized void controlWifiTethering(Context context, Intent intent) {
        Logger.debug("controlWifiTethering");
        TetheringHelper th = TetheringHelper.getInstance();
        WifiApStateReader reader = new WifiApStateReader(context);
        boolean isEnabled = reader.isApEnabled();

        Logger.debug("isWifiApEnabled : " + isEnabled);
        if (isEnabled) {
            // Worked example: if the last event was at 10000 and a new one comes at 13000, 13000 >
            // 15000 is false, so nothing is stopped, but the time becomes 13000; an event at 19000
            // (> 18000) stops the hotspot.
            long currentTime = System.currentTimeMillis();

            // stop the access point at most once within 5 seconds
            if (lastApCheckTime == 0 || currentTime > (lastApCheckTime + 5000)) {
                th.stopTethering(context,0);

                boolean hasViolation = true;

                Logger.debug("sendDeviceViolationStatus : " + hasViolation);
                PolicyReporter.sendPolicyViolationStatus(
                        context, PolicyReporter.PolicyType.TETHERING_POLICY, hasViolation);
            }
            // The time is updated on every event while the AP is enabled, not only when it is
            // stopped, so events less than 5 seconds apart keep putting off the stop.
            lastApCheckTime = currentTime;
        }
    }

    protected void onWifiConnected(Context context) {
        WifiConnectionGuard w = new WifiConnectionGuard(context);

        // Check the target device is supported to use Location or not.
        if(DeviceCapabilities.supportsLocationControl() == true) {
            // Location is turned on only around disableBlockedNetwork and off again right after,
            // and only when it was off and the app is device owner; otherwise location is left
            // alone.
            boolean isEnable = LocationUtils.isLocationEnabled2(context);
            if(isEnable == false){
                boolean isDeviceOwner = DeviceOwnerUtil.isDeviceOwnerApp2(context);
                enableLocation(context,isDeviceOwner);
                w.disableBlockedNetwork();
                disableLocation(context,isDeviceOwner);
            } else {
                w.disableBlockedNetwork();
            }
        }else{
            w.disableBlockedNetwork();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("WifiBroadcastReceiver onReceive enter");
        // Intents with no action are ignored before any branch is tried.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("WifiBroadcastReceiver  action:" + action);

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Wifi state changed.
            Logger.debug("WifiBroadcastReceiver", "WIFI_STATE_CHANGED_ACTION");
            // The WifiOnOffControl command runs before DeviceInitializer starts, on each Wi-Fi
            // on/off change.
            new DeviceManagementExecuter(context).execute("WifiOnOffControl");

            DeviceInitializer init = new DeviceInitializer();
            init.start(context);

        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            Logger.debug("WifiBroadcastReceiver", "android.net.wifi.WIFI_AP_STATE_CHANGED");
            boolean policyEnable = PolicyDispatcher.getPolicyBoolean(
                        context, "tethering_restrict", false);
            // With the policy off, a violation is still reported when a tethering URI is
            // configured and the hotspot is on, but the hotspot is not stopped.
            if (!policyEnable) {
                Logger.debug("leave wi-fi_access");
                String uri = TetheringPolicy2.getTetheringUri(context, "");
                if (!TextUtils.isEmpty(uri) && new WifiApStateReader(context).isApEnabled()) {
                    boolean hasViolation = true;
                    PolicyReporter.sendPolicyViolationStatus(
                            context, PolicyReporter.PolicyType.TETHERING_POLICY, hasViolation);
                }
                return;
            }
            controlWifiTethering(context, intent);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Logger.debug("WifiBroadcastReceiver", "NETWORK_STATE_CHANGED_ACTION");

            // DeviceInitializer starts on every network state change, before the Wi-Fi access
            // policy check and whether or not that policy is on.
            DeviceInitializer init = new DeviceInitializer();
            init.start(context);

            boolean policyEnable = PolicyDispatcher.getPolicyBoolean(
                        context, "wifi_access_state", false);
            if (!policyEnable) {
                Logger.debug("leave wi-fi_access");
                return;
            }
            onNetworkStateChanged(context, intent);
        }
    }

}
