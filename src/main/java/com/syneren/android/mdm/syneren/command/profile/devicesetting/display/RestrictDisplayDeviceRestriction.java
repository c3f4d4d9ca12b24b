/*
 * Records whether the device restriction display is shown. exec saves the profile's "status" flag
 * as the "display_device_profile_restrict" preference and broadcasts an UPDATE_INFO intent flagged
 * UpdateDeviceSettings; reset saves false without broadcasting.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.display;

import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 誰がプロファイルを付与しているかを表示させるかを設定します。
 *
 */
public class RestrictDisplayDeviceRestriction extends AbstractProfileCommand {

    public RestrictDisplayDeviceRestriction(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {

        // true is kept only when parsing throws, after the failure message is set; a parsed object
        // lacking "status" yields false from optBoolean.
        boolean status = true;
        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            status = jsonParam.optBoolean("status");
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        } catch (Exception e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }

        // 表示/非表示設定
        PrefsHelper.putBoolean(context, "display_device_profile_restrict", status);

        Intent sender = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        // This extra, rather than the UpdateLog one sent by the command log command on the same
        // action, marks the broadcast as a device settings update.
        sender.putExtra("UpdateDeviceSettings", true);
        context.sendBroadcast(sender);

        ProfileStatusUpdater.markSucceeded(item);
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "display_device_profile_restrict", false);
    }
}
