/*
 * Adds the no_create_windows user restriction through DevicePolicyUtil when the policy is enabled,
 * and clears it when disabled or reset. Only the control type "restrict" passes the base exec's
 * validation.
 */
package com.syneren.android.mdm.syneren.command.profile.dedicateddevice;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class CreateWindowsPolicy extends AbstractDedicatedPolicy {

  public CreateWindowsPolicy(Context context) {
    super(context);
  }

  @Override
  public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jObj) {
    // The call's outcome is not checked, so returning true means the base class never rolls this
    // back.
    DevicePolicyUtil.addUserRestriction(context, "no_create_windows");
    return true;
  }

  @Override
  public void executeDisabled(ProfileContentItem item, JSONObject jObj) {
    reset();
  }

  @Override
  public boolean checkControlType(String controlType) {
    return controlType.equals("restrict");
  }

  @Override
  public void reset() {
    DevicePolicyUtil.clearUserRestriction(context, "no_create_windows");
  }
}
