/*
 * Enforces or lifts the no_remove_user user restriction according to the boolean status in a
 * profile item's JSON param, and mirrors the choice into the disallow_remove_user preference. exec
 * marks the item succeeded only when the DeviceOwnerUtil call returns true; otherwise it fails the
 * item with a fixed message. Unparseable JSON fails the item with the exception text. reset
 * returns both the preference and the restriction to the unrestricted state.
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

public class DisallowRemoveUser extends AbstractProfileCommand {
    public DisallowRemoveUser(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            boolean status = json.optBoolean("status");
            // The preference is written before the device call, so it keeps the requested value
            // even when adding or clearing the restriction fails.
            PrefsHelper.putBoolean(context, "disallow_remove_user", status);
            if (status) {
                if (DeviceOwnerUtil.addUserRestriction(context, "no_remove_user")) {
                    ProfileStatusUpdater.markSucceeded(item);
                } else {
                    ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
                }
            } else {
                if (DeviceOwnerUtil.clearUserRestriction(context, "no_remove_user")) {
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
        boolean default_status = false;
        PrefsHelper.putBoolean(context, "disallow_remove_user", default_status);
        DeviceOwnerUtil.clearUserRestriction(context, "no_remove_user");
    }
}
