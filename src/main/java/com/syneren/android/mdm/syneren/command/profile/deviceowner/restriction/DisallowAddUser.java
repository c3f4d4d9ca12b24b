/*
 * Toggles the DISALLOW_ADD_USER user restriction from a status flag in the item's JSON. The flag
 * is recorded in preferences, and the item reports whether DeviceOwnerUtil managed to add or clear
 * the restriction. reset puts the restriction in place and stores true.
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

public class DisallowAddUser extends AbstractProfileCommand {

  public DisallowAddUser(Context context) {
    super(context);
  }

  @Override
  public void exec(ProfileContentItem item) {
    try {
      JSONObject obj = new JSONObject(item.getParam());
      // optBoolean defaults to false, so a missing status clears the restriction.
      boolean status = obj.optBoolean("status");
      // The preference is written before the restriction call, so it holds the requested value
      // even when that call fails.
      PrefsHelper.putBoolean(context, "disallow_add_user", status);
      if (status) {
        // A false result from DeviceOwnerUtil is reported with the device-admin-mode message.
        if (DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_ADD_USER)) {
          ProfileStatusUpdater.markSucceeded(item);
        } else {
          ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
        }
      } else {
        if (DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_ADD_USER)) {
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
    // reset leaves adding users disallowed, the same state as status true.
    PrefsHelper.putBoolean(context, "disallow_add_user", true);
    DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_ADD_USER);
  }
}
