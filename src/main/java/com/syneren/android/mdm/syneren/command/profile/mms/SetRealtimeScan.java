/*
 * Applies the realtime scan setting from a profile item. The JSON param is parsed into a
 * RealtimeScanSetting, saved with no field checks, and the item is marked succeeded. A param that
 * is not valid JSON is logged and fails the item with the parser's message, leaving the saved
 * setting as it was. reset clears the stored setting.
 */
package com.syneren.android.mdm.syneren.command.profile.mms;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.config.RealtimeScanSetting;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRealtimeScan extends AbstractProfileCommand {

    public SetRealtimeScan(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            RealtimeScanSetting setting = RealtimeScanSetting.fromJson(new JSONObject(item.getParam()));
            setting.saveSettings(context);
            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            Logger.warnWithCause("Failed to parse profile data for realtime scan.", e);
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        RealtimeScanSetting.clearSettings(context);
    }
}
