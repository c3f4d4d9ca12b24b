/*
 * Configures app-use checking from a profile item's JSON param. list_type chooses whitelist,
 * blacklist or neither; the matching identifier string is stored, the other list is blanked, and
 * uri is stored as app_use_uri. Checking counts as enabled only for list types 1 and 2, and then a
 * non-empty uri is required. On success PolicyReporter gets an app-use status of false when
 * checking is enabled and true when it is not. reset sends true and clears the list type, both
 * lists and the uri.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.app;

import android.content.Context;
import android.text.TextUtils;

import app.util.PolicyReporter;
import app.util.PrefsHelper;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class SetApplicationUsePolicy extends AbstractProfileCommand {
    public SetApplicationUsePolicy(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            // This value is replaced in every branch below, so list_type alone decides whether
            // checking is enabled.
            boolean enable = json.optBoolean("status");

            // get 0/1/2
            int list_type = json.optInt("list_type");
            String targets;

            PrefsHelper.putInt(context, "app_use_list_type", list_type);
            if (1 == list_type) { // whitelist is specified.
                enable = true;
                targets = json.optString("identifier_whitelist");
                PrefsHelper.putString(context, "app_use_identifier_whitelist", targets);

                PrefsHelper.putString(context, "app_use_identifier_blacklist", "");
            } else if (2 == list_type) { // blacklist is specified.
                enable = true;
                targets = json.optString("identifier_blacklist");
                PrefsHelper.putString(context, "app_use_identifier_whitelist", "");
                PrefsHelper.putString(context, "app_use_identifier_blacklist", targets);
            } else {
                enable = false;
                PrefsHelper.putString(context, "app_use_identifier_blacklist", "");
                PrefsHelper.putString(context, "app_use_identifier_whitelist", "");
            }

            String uri = json.optString("uri");
            PrefsHelper.putString(context, "app_use_uri", uri);

            boolean rc = true; // all parameter TRUE
            // The list type, lists and uri are already written when this fails; for example,
            // list_type 1 with no uri stores type 1 and the whitelist, then fails the item without
            // reporting to PolicyReporter.
            if (enable && TextUtils.isEmpty(uri)) {
                ProfileStatusUpdater.failWithMessage(item, "required parameter is empty:uri");
                rc = false;
            }

            if (rc) {
                ProfileStatusUpdater.markSucceeded(item);
                if (enable) {
                    PrefsHelper.putBoolean(context, "app_use_check", true);

                    PolicyReporter.sendAppUseStatus(context, false);
                } else {
                    PolicyReporter.sendAppUseStatus(context, true);
                }
            }
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item , "json parse error");
        }
    }

    @Override
    public void reset() {
        PolicyReporter.sendAppUseStatus(context, true);
        PrefsHelper.putInt(context, "app_use_list_type", 0);
        PrefsHelper.putString(context, "app_use_identifier_whitelist", "");
        PrefsHelper.putString(context, "app_use_identifier_blacklist", "");
        PrefsHelper.putString(context, "app_use_uri", "");
    }
}
