/*
 * Adds a permission gate ahead of the inherited tethering logic. Restricting fails early unless
 * the app may write system settings, while lifting passes straight through. The rest goes to
 * RestrictTetheringFromAndroid5 and then to RestrictTethering.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.tether;

import android.content.Context;
import android.provider.Settings;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RestrictTetheringForAndroid6 extends RestrictTetheringFromAndroid5 {

    public RestrictTetheringForAndroid6(Context context) {
        super(context);
    }
    
    @Override
    public void exec(ProfileContentItem profileContentItem) {
        try {
            JSONObject paramsJson = new JSONObject(profileContentItem.getParam());
            boolean restrict = paramsJson.optBoolean("status");

            if (restrict) {
                Logger.debug("Start Restrict Tethering.");
                // Only the restrict path needs this permission. Lifting is never blocked.
                if (!Settings.System.canWrite(this.context)) {
                    ProfileStatusUpdater.failWithMessage(profileContentItem, "restrict tethering failed, " +
                            "because permission is not granted.");
                    return;
                }
            }

            // The parent parses the same parameter again and sets the final status.
            super.exec(profileContentItem);
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(profileContentItem, "json parse error");
        }
    }
}
