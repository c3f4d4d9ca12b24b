/*
 * Applies a camera restriction profile item. exec stores the JSON "status" flag as the
 * "camera_restrict" preference and then asks DevicePolicyUtil to apply the camera restriction;
 * reset stores false and applies again. In both paths the apply call comes after the preference
 * write.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.camera;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.DevicePolicyUtil;
import app.util.PrefsHelper;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カメラの使用可否を設定します。
 *
 */
public class RestrictCamera extends AbstractProfileCommand {

    public RestrictCamera(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {

        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            if (jsonParam.optBoolean("status")) {
                Logger.debug("Start Restrict Camera.");
                PrefsHelper.putBoolean(context, "camera_restrict", true);
                // removeAdminIfNeeded is called only when restricting; lifting the restriction
                // does not touch admin state.
                DevicePolicyUtil.removeAdminIfNeeded(context);
            } else {
                Logger.debug("Stop Restrict Camera.");
                PrefsHelper.putBoolean(context, "camera_restrict", false);
            }

            try {
                // A failure while applying is only logged, so the item is still marked succeeded
                // with the preference already saved.
                DevicePolicyUtil.applyCameraRestriction(context, null, null);
            } catch (Exception e) {
                Logger.warn(e.getMessage());
            }

            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        } catch (Exception e) {
            // Any other exception from parsing or the preference writes also ends as a failure
            // carrying its message.
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "camera_restrict", false);

        try {
            // Errors are logged, not thrown, so reset always completes after the preference is
            // cleared.
            DevicePolicyUtil.applyCameraRestriction(context, null, null);
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }
}
