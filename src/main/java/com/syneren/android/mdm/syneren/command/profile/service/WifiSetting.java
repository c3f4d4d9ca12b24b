/*
 * Applies a Wi-Fi configuration carried as JSON in a profile item, and undoes it when the profile
 * is reset. exec parses the item's parameter into a WifiConfig and applies it through
 * WifiConfigurator. It then records the SSID in WifiConfigs under the profile's uuid, logs the
 * outcome and marks the item as succeeded or failed. reset reads back each network recorded for
 * the profile, asks WifiConfigurator to forget each one, deletes the records and logs whether
 * every forget succeeded.
 */
package com.syneren.android.mdm.syneren.command.profile.service;

import app.wifi.WifiConfigurator;
import app.prefs.CommandLog;
import app.prefs.WifiConfigs;
import app.config.StringPair;
import app.config.WifiConfig;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile command of wifi setting.
 */
public class WifiSetting extends AbstractProfileCommand {

    @Override
    public void exec(ProfileContentItem item) {
        String param = item.getParam();
        // A null or empty parameter fails the item without touching Wi-Fi settings or the stored
        // records.
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                WifiConfig wifiConfig = WifiConfig.fromJson(context, json);
                WifiConfigurator wifiConfigurator = WifiConfigurator.create(context, wifiConfig);
                boolean isSuccess = wifiConfigurator.applyConfiguration();

                // The SSID is recorded under this profile's uuid even when applyConfiguration()
                // failed. A null Uri from the insert also turns the result into a failure.
                Uri uri = WifiConfigs.insertWifiConfig(context, getProfile().getUuid(),
                        wifiConfig.getSsid());
                if (uri == null) {
                    isSuccess = false;
                }
                CommandLog.insertMessageLog(context, CommandLog.CommandMessage.WIFI_SETTINGS, isSuccess);

                if (isSuccess) {
                    ProfileStatusUpdater.markSucceeded(item);
                } else {
                    ProfileStatusUpdater.failWithMessage(item,
                            "Error in saving wifi configuration");
                }
            } catch (JSONException e) {
                // A JSON error, whether from the JSONObject parse or from fromJson, fails the item
                // before any network is recorded or logged.
                ProfileStatusUpdater.failWithMessage(item, "json parse error");
            }
        } else {
            ProfileStatusUpdater.failWithMessage(item, "parameter is empty");
        }
    }

    @Override
    public void reset() {
        String profileUuid = getProfile().getUuid();
        List<StringPair> profileWifiList = WifiConfigs.getByProfile(context, profileUuid);
        // Starts true and stays true only if every forgetNetwork call returns true, so an empty
        // list is logged as a success.
        boolean isSuccess = true;
        WifiConfigurator wifiConfigurator = WifiConfigurator.newInstance(context);
        for (StringPair pair : profileWifiList) {
            // The second value of each stored pair is what gets forgotten; a failure is noted but
            // the loop still tries the remaining entries.
            if (!wifiConfigurator.forgetNetwork(pair.getSecond())) {
                isSuccess = false;
            }
        }

        // Records are deleted even when some forget failed, so a later reset has nothing left to
        // retry for this profile.
        WifiConfigs.deleteByProfile(context, getProfile().getUuid());
        CommandLog.insertMessageLog(context, CommandLog.CommandMessage.REMOVE_WIFI_SETTINGS, isSuccess);
    }

    public WifiSetting(Context context) {
        super(context);
    }
}
