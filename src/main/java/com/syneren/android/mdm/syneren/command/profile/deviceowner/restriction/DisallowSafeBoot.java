/*
 * Sets or clears the no_safe_boot user restriction from the boolean status in a profile item's
 * JSON param, saves the same value as the disallow_safe_boot preference and reports the result
 * through ProfileStatusUpdater. A missing status counts as false and clears the restriction.
 * Invalid JSON fails the item with the exception message.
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

public class DisallowSafeBoot extends AbstractProfileCommand {
    public DisallowSafeBoot(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            boolean status = json.optBoolean("status");
            PrefsHelper.putBoolean(context, "disallow_safe_boot", status);
            if (status) {
                // A false return from addUserRestriction is reported as a failure with a fixed
                // message, and the call is not retried.
                if (DeviceOwnerUtil.addUserRestriction(context, "no_safe_boot")) {
                    ProfileStatusUpdater.markSucceeded(item);
                } else {
                    ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
                }
            } else {
                if (DeviceOwnerUtil.clearUserRestriction(context, "no_safe_boot")) {
                    ProfileStatusUpdater.markSucceeded(item);
                } else {
                    ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
                }
            }
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        // reset leaves safe boot disallowed: it stores true and adds no_safe_boot, ignoring
        // whether the call succeeds, whereas a missing status in exec lifts the restriction.
        boolean status = true;
        PrefsHelper.putBoolean(context, "disallow_safe_boot", status);
        DeviceOwnerUtil.addUserRestriction(context, "no_safe_boot");
    }
}
