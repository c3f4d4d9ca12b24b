/*
 * Handles a data-roaming flag. exec stores the status from the item's JSON in preferences and
 * passes it to executeDataRoamingCommand, which subclasses override. Here a true status turns
 * roaming off and succeeds only if the device then reports roaming disabled. A false status
 * succeeds without touching the roaming setting, and reset only clears the preference.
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

public class DisallowDataRoaming extends AbstractProfileCommand {

  public DisallowDataRoaming(Context context) {
    super(context);
  }

  @Override
  public void exec(ProfileContentItem item) {
    try {
      JSONObject obj = new JSONObject(item.getParam());
      boolean status = obj.optBoolean("status");
      PrefsHelper.putBoolean(context, "disallow_data_roaming", status);
      executeDataRoamingCommand(item, status);
    } catch (JSONException e) {
      ProfileStatusUpdater.failWithMessage(item, e.getMessage());
    }
  }

  /**
   * Protected hook so a subclass can replace how the status is applied while keeping exec's
   * parsing and preference write.
   */
  protected void executeDataRoamingCommand(ProfileContentItem item, boolean status) {
    if (status) {
      if (setDataRoamingDisable()) {
        ProfileStatusUpdater.markSucceeded(item);
      } else {
        ProfileStatusUpdater.failWithMessage(item, "Data roaming setting could not be turned off ");
      }
    } else {
      // Lifting the restriction does not switch roaming back on; it only reports success.
      ProfileStatusUpdater.markSucceeded(item);
    }
  }

  protected boolean setDataRoamingDisable() {
    // Success is judged by reading the setting back, not by anything the setter returns.
    DeviceOwnerUtil.setDataRoamingEnabled(context, false);
    return DeviceOwnerUtil.isDataRoamingDisabled(context);
  }

  @Override
  public void reset() {
    PrefsHelper.putBoolean(context, "disallow_data_roaming", false);
  }
}
