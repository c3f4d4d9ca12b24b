/*
 * Stores the MMS app download URI from a profile item's JSON param and sets a pending notify
 * action by install state. Applying the URI asks for an install when the app is missing. reset
 * clears the URI and asks for an uninstall when the app is present. In the other case of each, the
 * pending action is cleared.
 */
package com.syneren.android.mdm.syneren.command.profile.mms;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.prefs.Cleanup;

import app.config.MmsSettings;

import app.util.MmsSettingsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAppDownload extends AbstractProfileCommand {

    public SetAppDownload(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            MmsSettings setting = MmsSettings.fromDownloadJson(new JSONObject(item.getParam()));
            // A missing or empty download URI fails the item before anything is saved.
            if (TextUtils.isEmpty(setting.getDownloadUri())) {
                ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                return;
            }
            setting.saveDownloadUri(context);
            ProfileStatusUpdater.markSucceeded(item);

            if (!MmsManager.isMmsInstalled(context)) {
                MmsSettingsUtils.setNotifyAction(context, Cleanup.MmsState.MMS_INSTALL);
            } else {
                MmsSettingsUtils.clearNotifyAction(context);
            }
        } catch (JSONException e) {
            // Malformed JSON fails the item with the parser's message; the stored URI and notify
            // action stay unchanged.
            e.printStackTrace();
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        MmsSettings.clearDownloadUri(context);
        if (MmsManager.isMmsInstalled(context)) {
            MmsSettingsUtils.setNotifyAction(context, Cleanup.MmsState.MMS_UNINSTALL);
        } else {
            MmsSettingsUtils.clearNotifyAction(context);
        }
    }
}
