/*
 * Switches jailbreak checking on or off from a profile item's JSON param, storing the flag as
 * jailbreak_check and the uri as uri_jailbreak. When status is true a non-empty uri is required;
 * exec then reports a jailbreak status of false through PolicyReporter and marks the item
 * succeeded. When status is false the uri is stored as empty and the item succeeds with no report.
 * reset clears both preferences.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.app;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;
import app.util.PolicyReporter;
import app.util.PrefsHelper;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class JailbreakCheck extends AbstractProfileCommand {
    public JailbreakCheck(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            boolean jailbreak_check = json.optBoolean("status");
            if (jailbreak_check) {
                Logger.debug("Start Jailbreak Check");
            } else {
                Logger.debug("Stop Jailbreak Check");
            }
            PrefsHelper.putBoolean(context, "jailbreak_check", jailbreak_check);

            String uri = "";
            if (jailbreak_check) {
                // required
                uri = json.getString("uri");
            }
            PrefsHelper.putString(context, "uri_jailbreak", uri);
            if (jailbreak_check) {
                if (TextUtils.isEmpty(uri)) {
                    ProfileStatusUpdater.failWithMessage(item, "required parameter is empty:uri");
                    return;
                }
                PolicyReporter.sendJailbreakStatus(context, false);
            }
            ProfileStatusUpdater.markSucceeded(item);
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item , "json parse error");
        }
    }

    @Override
    public void reset(){
        PrefsHelper.putBoolean(context, "jailbreak_check", false);
        PrefsHelper.putString(context, "uri_jailbreak", "");
    }
}
