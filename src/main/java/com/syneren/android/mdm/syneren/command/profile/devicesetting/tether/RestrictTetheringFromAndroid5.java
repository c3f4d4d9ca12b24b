/*
 * Extends tethering restriction with a device-owner user restriction. exec first runs the base
 * logic, which stops tethering, stores the flag and marks the item succeeded. It then adds or
 * clears DISALLOW_CONFIG_TETHERING to match "status". reset clears both the flag and the
 * restriction.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.tether;

import android.content.Context;
import android.os.UserManager;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RestrictTetheringFromAndroid5 extends RestrictTethering {

    public RestrictTetheringFromAndroid5(Context context) {
        super(context);
    }
    
    @Override
    public void exec(ProfileContentItem profileContentItem) {
        // The item's status is settled here, before the user restriction is changed, so the
        // restriction step below cannot alter it.
        super.exec(profileContentItem);

        try {
            JSONObject paramsJson = new JSONObject(profileContentItem.getParam());
            boolean restrict = paramsJson.optBoolean("status");

            if (restrict) {
                DeviceOwnerUtil.addUserRestriction(this.context, UserManager.DISALLOW_CONFIG_TETHERING);
            } else {
                DeviceOwnerUtil.clearUserRestriction(this.context, UserManager.DISALLOW_CONFIG_TETHERING);
            }
        } catch (JSONException e) {
            // A parse error has already failed the item in super.exec; here it is only printed,
            // and the restriction is left unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Runs after the preference flag is cleared, and does not depend on the stored value.
        DeviceOwnerUtil.clearUserRestriction(this.context, UserManager.DISALLOW_CONFIG_TETHERING);
    }
}
