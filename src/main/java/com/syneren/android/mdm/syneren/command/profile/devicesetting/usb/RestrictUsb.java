package com.syneren.android.mdm.syneren.command.profile.devicesetting.usb;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.Logger;
import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy device-setting item that restricts USB connection: {status}. The flag goes to the plain
 * pref usb_restrict that PolicyDispatcher, RestrictsSettingsCondition, UsbBroadcastReceiver and
 * the device limit screen read.
 */
public class RestrictUsb extends AbstractProfileCommand {

    public RestrictUsb(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            // A missing or non-boolean "status" gives false, so the restriction is lifted.
            boolean restrict = jsonParam.optBoolean("status");
            if (restrict) {
                Logger.debug("Start Restrict USB.");
            } else {
                Logger.debug("Stop Restrict USB.");
            }
            PrefsHelper.putBoolean(context, "usb_restrict", restrict);

            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "usb_restrict", false);
    }
}
