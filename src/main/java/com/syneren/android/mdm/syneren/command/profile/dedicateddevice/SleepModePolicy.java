/*
 * Controls the stay-on-while-plugged-in setting. With control type stay_on_while_plugged_in, the
 * plugged_type text becomes a bitmask of BatteryManager plug sources, which is passed to
 * DevicePolicyUtil. Disabling or reset writes 0.
 */
package com.syneren.android.mdm.syneren.command.profile.dedicateddevice;

import android.content.Context;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class SleepModePolicy extends AbstractDedicatedPolicy {

  public SleepModePolicy(Context context) {
    super(context);
  }

  @Override
  public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jObj) {
    if (controlType.equals("stay_on_while_plugged_in")) {
      int state = 0;
      // Matching uses substring tests, so any separator works. For example,
      // "battery_plugged_ac,battery_plugged_usb" gives AC (1) | USB (2) = 3, while an empty or
      // unmatched value gives 0, the same as reset.
      String pluggedType = jObj.optString("plugged_type", "");
      if (!TextUtils.isEmpty(pluggedType)) {
        if (pluggedType.contains("battery_plugged_ac")) {
          state |= BatteryManager.BATTERY_PLUGGED_AC;
        }
        if (pluggedType.contains("battery_plugged_usb")) {
          state |= BatteryManager.BATTERY_PLUGGED_USB;
        }
        if (pluggedType.contains("battery_plugged_wireless")) {
          state |= BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
      }

      DevicePolicyUtil.setStayOnWhilePluggedIn(context, state);
      return true;
    }
    // Through the base exec this is not reached, since checkControlType admits only the same
    // value; a false here would make the base call reset.
    return false;
  }

  @Override
  public void executeDisabled(ProfileContentItem item, JSONObject jObj) {
    reset();
  }

  @Override
  public boolean checkControlType(String controlType) {
    return controlType.equals("stay_on_while_plugged_in");
  }

  @Override
  public void reset() {
    DevicePolicyUtil.setStayOnWhilePluggedIn(context, 0);
  }
}
