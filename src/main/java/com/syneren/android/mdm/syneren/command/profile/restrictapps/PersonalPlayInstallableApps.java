/*
 * Writes or removes the "device_local_policy_personal" string setting for the package
 * com.android.vending, based on a profile item's JSON param; reset removes it.
 */
package com.syneren.android.mdm.syneren.command.profile.restrictapps;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPlayInstallableApps extends AbstractProfileCommand {

    public PersonalPlayInstallableApps(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        String param = item.getParam();
        // An empty or null param changes nothing, yet the item is still marked succeeded below.
        if (!TextUtils.isEmpty(param)) {
            JSONObject json;
            try {
                json = new JSONObject(param);
            } catch (JSONException e) {
                ProfileStatusUpdater.failWithMessage(item, "json parse error");
                return;
            }
            // optBoolean gives false when "enabled" is missing, so such a param removes the
            // setting. optString gives an empty string when the policy key is missing, and that
            // empty string is what gets written if enabled.
            boolean enabled = json.optBoolean("enabled");
            String localPolicy = json.optString("device_local_policy_personal");

            if (enabled) {
                AppUtil.putStringSetting(context, "com.android.vending", "device_local_policy_personal", localPolicy);
            } else {
                AppUtil.removeSetting(context, "com.android.vending", "device_local_policy_personal");
            }
        }
        // Reached both for an empty param and for any param that parsed; only a parse failure
        // returns earlier.
        ProfileStatusUpdater.markSucceeded(item);
    }

    @Override
    public void reset() {
        AppUtil.removeSetting(context, "com.android.vending", "device_local_policy_personal");
    }
}
