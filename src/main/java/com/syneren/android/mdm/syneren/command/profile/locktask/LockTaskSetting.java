/*
 * Applies a lock task profile item. The item's JSON parameter string is parsed and handed as
 * settings to the shared ProfileManager instance, which then applies it, and the item is marked
 * succeeded. reset clears the same instance.
 */
package com.syneren.android.mdm.syneren.command.profile.locktask;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

import locktask.ProfileManager;

public class LockTaskSetting extends AbstractProfileCommand {

    public LockTaskSetting(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem profileContentItem) {
        String json = profileContentItem.getParam();
        // A null or empty parameter does nothing at all, so the item is marked neither succeeded
        // nor failed.
        if (!TextUtils.isEmpty(json)) {
            JSONObject params;
            try {
                params = new JSONObject(json);
                ProfileManager profileManager = ProfileManager.getInstance(context);
                profileManager.setSettings(params);
                // apply runs on the same instance that just received the settings, after
                // setSettings.
                profileManager.apply();
                ProfileStatusUpdater.markSucceeded(profileContentItem);
            } catch (JSONException e) {
                ProfileStatusUpdater.failWithMessage(profileContentItem, "json parse error");
            }
        }
    }

    @Override
    public void reset() {
        ProfileManager.getInstance(context).clear();
    }
}
