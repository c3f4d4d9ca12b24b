package com.syneren.android.mdm.syneren.command.profile.devicesetting.location;

import android.Manifest;
import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.Logger;
import app.util.RequiredSettingsChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android 6 form of LastKnownLocation: location is a runtime permission there, so turning the
 * location check on fails while ACCESS_FINE_LOCATION is not granted.
 */
public class LastKnownLocationForAndroid6 extends LastKnownLocation {

    public LastKnownLocationForAndroid6(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem profileContentItem) {
        try {
            JSONObject paramsJson = new JSONObject(profileContentItem.getParam());

            if (paramsJson.optBoolean("status")) {
                // Only turning the check on needs the grant. Failing here returns before the
                // parent runs, so the stored settings do not change.
                if (RequiredSettingsChecker.isPermissionDenied(this.context,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Logger.debug("LastKnownLocation: location permission is not granted.");
                    ProfileStatusUpdater.failWithMessage(profileContentItem, "last known location failed, " +
                            "because permission is not granted.");
                    return;
                }
            }

            // The parent parses the param again and stores the settings.
            super.exec(profileContentItem);
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(profileContentItem, "json parse error");
        }
    }
}
