/*
 * Toggles the DISALLOW_FACTORY_RESET user restriction from the status flag in the item's JSON. The
 * flag is stored in preferences, then DeviceOwnerUtil adds or clears the restriction, and its
 * result picks success or failure. reset restores the restriction and stores true.
 */
package com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction;

import android.content.Context;
import android.os.UserManager;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DisallowFactoryReset extends AbstractProfileCommand {

  public DisallowFactoryReset(Context context) {
    super(context);
  }

  @Override
  public void exec(ProfileContentItem item) {
    try {
      JSONObject obj = new JSONObject(item.getParam());
      // A missing status becomes false, so factory reset is allowed again.
      boolean status = obj.optBoolean("status");
      // Saved before applying, so a failed add or clear still leaves the requested value in
      // preferences.
      PrefsHelper.putBoolean(context, "disallow_factory_reset", status);
      if (status) {
        // On a false result the item fails with the device-admin-mode message.
        if (DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_FACTORY_RESET)) {
          ProfileStatusUpdater.markSucceeded(item);
        } else {
          ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
        }
      } else {
        if (DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_FACTORY_RESET)) {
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
    // Resets to factory reset being disallowed, the same state as status true.
    PrefsHelper.putBoolean(context, "disallow_factory_reset", true);
    DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_FACTORY_RESET);
  }
}
