/*
 * Blocks or allows SMS through the no_sms user restriction, driven by the boolean status in a
 * profile item's JSON param and stored as the disallow_sms preference. exec writes the preference
 * first, then adds the restriction for true or clears it for false. It marks the item succeeded
 * when DeviceOwnerUtil returns true and failed with a fixed message otherwise. reset stores false
 * and clears the restriction, discarding the call's result.
 */
package com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction;

import android.content.Context;

import app.util.DeviceOwnerUtil;
import app.util.PrefsHelper;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class DisallowSms extends AbstractProfileCommand {
    public DisallowSms(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            boolean status = json.optBoolean("status");
            PrefsHelper.putBoolean(context, "disallow_sms", status);
            if (status) {
                if (DeviceOwnerUtil.addUserRestriction(context, "no_sms")) {
                    ProfileStatusUpdater.markSucceeded(item);
                } else {
                    ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
                }
            } else {
                if (DeviceOwnerUtil.clearUserRestriction(context, "no_sms")) {
                    ProfileStatusUpdater.markSucceeded(item);
                } else {
                    ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
                }
            }
        } catch (JSONException e) {
            // Reached when the param is not a JSON object: the item fails with the parser's own
            // message, and neither the preference nor the restriction changes, because parsing
            // happens before either is touched.
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        boolean status = false;
        PrefsHelper.putBoolean(context, "disallow_sms", status);
        DeviceOwnerUtil.clearUserRestriction(context, "no_sms");
    }
}
