/*
 * Sets the device-wide runtime permission policy as device owner. The state string from the item's
 * JSON is saved to preferences, mapped to a DevicePolicyManager permission policy, and applied for
 * the DeviceAdminEventReceiver admin component. When the app is not device owner, the item fails
 * with a message. reset restores the prompt policy both in preferences and on the device.
 */
package com.syneren.android.mdm.syneren.command.profile.deviceowner.permission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetApplicationPermissionPolicy extends AbstractProfileCommand {

  public SetApplicationPermissionPolicy(Context context) {
    super(context);
  }

  @Override
  public void exec(ProfileContentItem item) {
    try {
      if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
        JSONObject obj = new JSONObject(item.getParam());
        // getString throws JSONException when state is missing; the catch turns that into a
        // failure with no message.
        String state = obj.getString("state");
        // The raw string is stored before mapping, so an unrecognised value is saved as given even
        // though it is applied as prompt.
        PrefsHelper.putString(context, "application_permission_policy", state);
        // Any value other than "grant" or "deny", such as "prompt", keeps
        // PERMISSION_POLICY_PROMPT.
        int policy = DevicePolicyManager.PERMISSION_POLICY_PROMPT;
        if (state.equals("grant")) {
          policy = DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT;
        } else if (state.equals("deny")) {
          policy = DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY;
        }

        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminName = new ComponentName(context, DeviceAdminEventReceiver.class);
        mDevicePolicyManager.setPermissionPolicy(mAdminName, policy);

        ProfileStatusUpdater.markSucceeded(item);
      } else {
        ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
      }
    } catch (JSONException e) {
      e.printStackTrace();
      ProfileStatusUpdater.markFailed(item);
    }
  }

  @Override
  public void reset() {
    // Stores "prompt", the string that exec maps to the default policy.
    PrefsHelper.putString(context, "application_permission_policy", "prompt");
    DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    ComponentName mAdminName = new ComponentName(context, DeviceAdminEventReceiver.class);
    mDevicePolicyManager.setPermissionPolicy(mAdminName, DevicePolicyManager.PERMISSION_POLICY_PROMPT);
  }
}
