/*
 * Turns the skip-first-use-hints setting on through DevicePolicyUtil when the policy is enabled,
 * and off again when disabled or reset. Only control type "restrict" passes the base exec's
 * validation.
 */
package com.syneren.android.mdm.syneren.command.profile.dedicateddevice;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class FirstUseHintsPolicy extends AbstractDedicatedPolicy {

  public FirstUseHintsPolicy(Context context) {
    super(context);
  }

  @Override
  public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jObj) {
    // Always returns true, so the base class's reset-on-failure path is never taken here.
    DevicePolicyUtil.setSkipFirstUseHints(context, true);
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
    DevicePolicyUtil.setSkipFirstUseHints(context, false);
  }
}
