/*
 * Extends the data-roaming command with the DISALLOW_DATA_ROAMING user restriction. A true status
 * turns roaming off and adds the restriction, and a false status clears the restriction. reset
 * clears it too, after the parent clears the preference.
 */
package com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction;

import android.content.Context;
import android.os.UserManager;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.DeviceOwnerUtil;

public class DisallowDataRoamingForAndroid6 extends DisallowDataRoaming {

  /**
   * Set to true in the only constructor, so every branch guarded by it runs.
   */
  final boolean useRestriction;

  public DisallowDataRoamingForAndroid6(Context context) {
    super(context);
    useRestriction = true;
  }

  private boolean changeDataRoamingSetting(boolean disable) {
    boolean result = false;
    if (disable) {
      result = setDataRoamingDisable();
      if (useRestriction) {
        // This overwrites the read-back result from setDataRoamingDisable, so success depends only
        // on adding the restriction.
        result = DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_DATA_ROAMING);
      }
    } else {
      if (useRestriction) {
        result = DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_DATA_ROAMING);
      } else {
        result = true;
      }
    }
    return result;
  }

  @Override
  protected void executeDataRoamingCommand(ProfileContentItem item, boolean status) {
    if (changeDataRoamingSetting(status)) {
      ProfileStatusUpdater.markSucceeded(item);
    } else {
      // The same message is used when clearing the restriction fails.
      ProfileStatusUpdater.failWithMessage(item, "Data roaming setting could not be turned off ");
    }
  }

  @Override
  public void reset() {
    // Clears the disallow_data_roaming preference first; the restriction is removed afterwards.
    super.reset();
    if (useRestriction) {
      DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_DATA_ROAMING);
    }
  }
}
