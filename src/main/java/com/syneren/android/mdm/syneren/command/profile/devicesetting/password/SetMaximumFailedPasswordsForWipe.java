/*
 * Applies a profile item that sets how many failed unlock attempts trigger a device wipe. exec
 * parses the item's JSON parameter, records a "wipe_restrict" flag, and pushes the count to
 * DevicePolicyManager only while DeviceAdminEventReceiver is an active admin. It also stores the
 * count through DevicePolicyUtil and sets the item's applied status. reset clears the flag and
 * stores 0 whether or not the admin is active.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.password;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;

import app.util.PrefsHelper;
import app.util.Logger;
import app.util.DevicePolicyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMaximumFailedPasswordsForWipe extends AbstractProfileCommand {

    /**
     * Fetched once in the constructor and null-checked in exec; reset looks up its own instance
     * instead.
     */
    private DevicePolicyManager devicePolicyManager;

    public SetMaximumFailedPasswordsForWipe(Context context) {
        super(context);
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public void exec(ProfileContentItem profileContentItem) {
    	String param = profileContentItem.getParam();
        if (TextUtils.isEmpty(param)) {
            profileContentItem.setStatus(ProfileContentItem.AppliedStatus.FAILURE);
            profileContentItem.setErrorMsg("param is empty.");
        } else {

            // Comes from optInt, so a missing or non-numeric "num" yields 0, the no-limit value.
            int num;

            try {
                JSONObject json = new JSONObject(param);
                boolean status = json.optBoolean("status");
                num = json.optInt("num");

                // Only a "status" key that is present but not true disables the limit; a missing
                // key keeps it on. For example, {"num":5} stores true and applies 5, while
                // {"status":false,"num":5} applies 0. The NOT_SUPPORTED set here is replaced by
                // the admin check below.
                if (!status && json.has("status")) {
                    profileContentItem.setStatus(ProfileContentItem.AppliedStatus.NOT_SUPPORTED);
                    num = 0;
                    PrefsHelper.putBoolean(context, "wipe_restrict", false);
                } else {
                    PrefsHelper.putBoolean(context, "wipe_restrict", true);
                }

                ComponentName localComponentName = new ComponentName(context, DeviceAdminEventReceiver.class);
                // The count reaches the device, and is saved, only with an active admin. Otherwise
                // nothing is applied.
                if(devicePolicyManager != null && devicePolicyManager.isAdminActive(localComponentName)) {
                    devicePolicyManager.setMaximumFailedPasswordsForWipe(localComponentName, num);
                    DevicePolicyUtil.saveMaxFailedAttempts(context, num);
                    profileContentItem.setStatus(ProfileContentItem.AppliedStatus.SUCCESS);
                } else { // admin pendingの状態
                    // While admin activation is pending, the item counts as succeeded only if the
                    // "need_admin_policy_update" flag is set; otherwise it is NOT_SUPPORTED.
                    if(PrefsHelper.getBoolean(context, "need_admin_policy_update", false)) {
                        profileContentItem.setStatus(ProfileContentItem.AppliedStatus.SUCCESS);
                    } else {
                        profileContentItem.setStatus(ProfileContentItem.AppliedStatus.NOT_SUPPORTED);
                    }
                }

            } catch (JSONException e) {
                // A malformed parameter fails the item with the parser's message. Any
                // "wipe_restrict" value already written stays in place.
                Logger.errorWithCause("json parse ex", e);
                profileContentItem.setStatus(ProfileContentItem.AppliedStatus.FAILURE);
                profileContentItem.setErrorMsg(e.getMessage());
            }
        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "wipe_restrict", false);
        ComponentName localComponentName = new ComponentName(context, DeviceAdminEventReceiver.class);
        // Unlike exec, this uses a freshly fetched manager and has no null check.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // 0 means no wipe limit, so reset removes the limit while the admin is active and always stores 0.
        if (devicePolicyManager.isAdminActive(localComponentName)) {
            devicePolicyManager.setMaximumFailedPasswordsForWipe(localComponentName, 0);
        }
        DevicePolicyUtil.saveMaxFailedAttempts(context, 0);
    }
}
