/*
 * Stores the agent deletion policy from a profile item's JSON param: the mode as
 * agent_delete_policy, an optional password as agent_delete_password, and
 * agent_delete_password_is_success as false. exec succeeds for any parseable param, because
 * unknown modes and a missing password are tolerated rather than rejected. reset restores mode
 * none with an empty password.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.app;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;
import app.util.PrefsHelper;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAgentDeletePolicy extends AbstractProfileCommand {
    public SetAgentDeletePolicy(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());

            String status = json.optString("status");
            // The comparison ignores case but the original text is stored, so "Always" is kept as
            // "Always"; anything else, such as "never" or an absent status, becomes "none".
            if (TextUtils.isEmpty(status) ||
               (!status.equalsIgnoreCase("always") && !status.equalsIgnoreCase("none") && !status.equalsIgnoreCase("password")))
            {
                status = "none";
            }

            PrefsHelper.putString(context, "agent_delete_policy", status);
            String value = null;
            try {
                value = json.getString("password");
            } catch (JSONException e) {
                // value stays null
                Logger.debug("password is empty");
            }
            PrefsHelper.putString(context, "agent_delete_password", value);
            // Set to false on every apply, whatever the mode or password.
            PrefsHelper.putBoolean(context, "agent_delete_password_is_success", false);

            ProfileStatusUpdater.markSucceeded(item);
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item , "json parse error");
        }
    }

    @Override
    public void reset(){
        PrefsHelper.putString(context, "agent_delete_policy", "none");
        PrefsHelper.putString(context, "agent_delete_password", "");
        PrefsHelper.putBoolean(context, "agent_delete_password_is_success", false);
    }
}
