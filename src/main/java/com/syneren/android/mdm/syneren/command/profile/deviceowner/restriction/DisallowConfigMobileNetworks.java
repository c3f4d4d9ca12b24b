/*
 * Toggles the no_config_mobile_networks user restriction from a status flag in the item's JSON.
 * The flag is saved to preferences first, then DeviceOwnerUtil adds or clears the restriction, and
 * its boolean result decides success or failure.
 */
package com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DisallowConfigMobileNetworks extends AbstractProfileCommand {

  public DisallowConfigMobileNetworks(Context context) {
    super(context);
  }

  @Override
  public void exec(ProfileContentItem item) {
    try {
      JSONObject obj = new JSONObject(item.getParam());
      // A missing status reads as false and therefore clears the restriction.
      boolean status = obj.optBoolean("status");
      // Stored before the restriction call, so the preference reflects the request even if
      // applying it fails.
      PrefsHelper.putBoolean(context, "disallow_config_mobile_networks", status);
      if (status) {
        if (DeviceOwnerUtil.addUserRestriction(context, "no_config_mobile_networks")) {
          ProfileStatusUpdater.markSucceeded(item);
        } else {
          ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
        }
      } else {
        if (DeviceOwnerUtil.clearUserRestriction(context, "no_config_mobile_networks")) {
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
    // Unlike the other restriction commands here that reset to the restricted state, this reset
    // stores false and clears the restriction, leaving mobile network configuration allowed.
    PrefsHelper.putBoolean(context, "disallow_config_mobile_networks", false);
    DeviceOwnerUtil.clearUserRestriction(context, "no_config_mobile_networks");
  }
}
