/*
 * Applies the no_uninstall_apps user restriction when a profile item's JSON param has status true
 * and clears it otherwise, recording the value as the disallow_uninstall_apps preference. Results
 * go to ProfileStatusUpdater: success when the DeviceOwnerUtil call returns true, a fixed failure
 * message when it returns false, and the exception message when the param cannot be parsed. reset
 * stores false and clears the restriction without reporting.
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

public class DisallowUninstallApps extends AbstractProfileCommand {
    public DisallowUninstallApps(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            // Only the status key is read; an absent status, or one that cannot be read as a
            // boolean, becomes false, so for example {"other":1} clears the restriction.
            boolean status = json.optBoolean("status");
            PrefsHelper.putBoolean(context, "disallow_uninstall_apps", status);
            if (status) {
                if (DeviceOwnerUtil.addUserRestriction(context, "no_uninstall_apps")) {
                    ProfileStatusUpdater.markSucceeded(item);
                } else {
                    ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
                }
            } else {
                if (DeviceOwnerUtil.clearUserRestriction(context, "no_uninstall_apps")) {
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
        PrefsHelper.putBoolean(context, "disallow_uninstall_apps", status);
        DeviceOwnerUtil.clearUserRestriction(context, "no_uninstall_apps");
    }
}
