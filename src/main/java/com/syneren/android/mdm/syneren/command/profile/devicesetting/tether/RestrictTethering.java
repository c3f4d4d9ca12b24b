/*
 * Applies a tethering restriction profile item. It reads "status" from the item's JSON parameter,
 * stops active tethering when restricting, and stores the result in the "tethering_restrict"
 * preference before marking success. Subclasses extend exec and reset for newer platform versions.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.tether;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.PrefsHelper;
import app.util.Logger;
import app.util.TetheringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RestrictTethering extends AbstractProfileCommand {

    public RestrictTethering(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem profileContentItem) {
        try {
            JSONObject paramsJson = new JSONObject(profileContentItem.getParam());
            // A missing "status" reads as false and lifts the restriction.
            boolean restrict = paramsJson.optBoolean("status");
            if (restrict) {
                Logger.debug("Start Restrict Tethering.");
                TetheringHelper tetheringHelper = TetheringHelper.getInstance();
                // Stops tethering once each for the values 0, 1 and 2 through the shared
                // TetheringHelper instance.
                tetheringHelper.stopTethering(this.context, 0);
                tetheringHelper.stopTethering(this.context, 1);
                tetheringHelper.stopTethering(this.context, 2);
            } else {
                Logger.debug("Stop Restrict Tethering.");
            }
            // Stored on both branches, so lifting the restriction also records false.
            PrefsHelper.putBoolean(context, "tethering_restrict", restrict);

            ProfileStatusUpdater.markSucceeded(profileContentItem);
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(profileContentItem, "json parse error");
        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "tethering_restrict", false);
    }
}
