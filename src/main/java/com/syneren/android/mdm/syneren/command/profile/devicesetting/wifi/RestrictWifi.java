package com.syneren.android.mdm.syneren.command.profile.devicesetting.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.Logger;
import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy device-setting item that restricts Wi-Fi: {status}. The flag goes to the plain pref
 * wifi_restrict that PolicyDispatcher, RestrictsSettingsCondition and the device limit screen
 * read; restricting also switches Wi-Fi off.
 */
public class RestrictWifi extends AbstractProfileCommand {

    public RestrictWifi(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            // A missing or non-boolean "status" gives false, so the restriction is lifted.
            if (jsonParam.optBoolean("status")) {
                Logger.debug("Start Restrict Wifi.");
                PrefsHelper.putBoolean(context, "wifi_restrict", true);
                // Only switched off here; lifting the restriction does not switch Wi-Fi back on.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }
            } else {
                Logger.debug("Stop Restrict Wifi.");
                PrefsHelper.putBoolean(context, "wifi_restrict", false);
            }

            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "wifi_restrict", false);
    }
}
