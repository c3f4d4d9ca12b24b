/*
 * Turns the no_network_reset user restriction on or off from a profile item whose JSON param
 * carries a boolean status, and keeps the requested state under the disallow_network_reset
 * preference. exec parses the param and writes the preference. It then calls DeviceOwnerUtil to
 * add or clear the restriction and reports success, or a fixed failure message, through
 * ProfileStatusUpdater. A param that is not valid JSON fails the item with the parser's message.
 * reset writes false and clears the restriction without reporting anything or checking the result.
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

public class DisallowNetworkReset extends AbstractProfileCommand {
    public DisallowNetworkReset(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            // optBoolean gives false when status is absent, so a param of {} clears the
            // restriction.
            boolean status = json.optBoolean("status");
            PrefsHelper.putBoolean(context, "disallow_network_reset", status);
            if (status) {
                if (DeviceOwnerUtil.addUserRestriction(context, "no_network_reset")) {
                    ProfileStatusUpdater.markSucceeded(item);
                } else {
                    ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
                }
            } else {
                if (DeviceOwnerUtil.clearUserRestriction(context, "no_network_reset")) {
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
        boolean status = false;
        PrefsHelper.putBoolean(context,"disallow_network_reset", status);
        DeviceOwnerUtil.clearUserRestriction(context, "no_network_reset");
    }
}
