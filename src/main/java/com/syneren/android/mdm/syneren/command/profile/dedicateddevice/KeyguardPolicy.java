/*
 * Disables the keyguard through DevicePolicyUtil when the policy is enabled, and re-enables it
 * when disabled or reset. Only control type "restrict" passes the base exec's validation.
 */
package com.syneren.android.mdm.syneren.command.profile.dedicateddevice;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class KeyguardPolicy extends AbstractDedicatedPolicy {

  public KeyguardPolicy(Context context) {
    super(context);
  }

  @Override
  public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jObj) {
    // Always returns true, so exec goes on to mark the item succeeded.
    DevicePolicyUtil.setKeyguardDisabled2(context, true);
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
    DevicePolicyUtil.setKeyguardDisabled2(context, false);
  }
}
