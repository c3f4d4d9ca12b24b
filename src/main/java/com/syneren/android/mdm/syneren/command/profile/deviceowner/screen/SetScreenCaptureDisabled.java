/*
 * Turns screen capture blocking on or off from the boolean status in a profile item's JSON param.
 * It stores the value as the screen_capture_disabled preference and passes it to
 * DeviceOwnerUtil.setScreenCaptureDisabled2. exec marks the item succeeded when that call returns
 * true and failed with a fixed message otherwise; unparseable JSON fails the item with the
 * exception message. reset stores false and passes false, ignoring the result.
 */
package com.syneren.android.mdm.syneren.command.profile.deviceowner.screen;

import android.content.Context;

import app.util.DeviceOwnerUtil;
import app.util.PrefsHelper;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class SetScreenCaptureDisabled extends AbstractProfileCommand {
    public SetScreenCaptureDisabled(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            // A missing status becomes false, so false is what reaches the device call.
            boolean status = json.optBoolean("status");
            PrefsHelper.putBoolean(context, "screen_capture_disabled", status);
            if (DeviceOwnerUtil.setScreenCaptureDisabled2(context, status)) {
                ProfileStatusUpdater.markSucceeded(item);
            } else {
                ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
            }
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        boolean status = false;
        PrefsHelper.putBoolean(context, "screen_capture_disabled", status);
        DeviceOwnerUtil.setScreenCaptureDisabled2(context, status);
    }
}
