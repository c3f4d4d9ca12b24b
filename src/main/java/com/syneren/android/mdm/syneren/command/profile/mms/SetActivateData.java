/*
 * Activates the MMS component from a profile item. The JSON param is parsed into MmsSettings
 * tagged with the profile's uuid and version, and vendor key, uri and uuid must all be present.
 * The settings are then saved and the item is marked succeeded. If the MMS app is installed, the
 * shared MmsManager starts it with a one-shot listener that sends an info update on success;
 * otherwise the update is sent at once. reset clears the stored and manager settings, shuts the
 * manager down and sends an update.
 */
package com.syneren.android.mdm.syneren.command.profile.mms;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.config.MmsSettings;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivateData extends AbstractProfileCommand {

    public SetActivateData(Context context) {
        super(context);
    }

    private void startMms(ProfileContentItem item) {
        final MmsManager mmsManager = MmsManager.getInstance(context);
        // The listener removes itself on its first completion, so a later start does not report
        // through a stale listener; a failed run sends no update.
        mmsManager.setListener(new MmsManager.MmsListener() {
            @Override
            public void onComplete(boolean success, String result) {
                mmsManager.removeListener(this);
                if (success) {
                    NotificationHelper.sendMmsInfoUpdate(context);
                }
            }
        });
        mmsManager.start();
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            MmsSettings setting = MmsSettings.fromJson(new JSONObject(item.getParam()), getProfile().getUuid(), getProfile().getVersion());
            // Each required field is checked on its own with the same message. Nothing is saved
            // until all three pass, so a rejected item leaves the previous settings in place.
            if (TextUtils.isEmpty(setting.getVendorKey())) {
                ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                return;
            }
            if (TextUtils.isEmpty(setting.getUri())) {
                ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                return;
            }

            if (TextUtils.isEmpty(setting.getUuid())) {
                ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                return;
            }

            setting.saveSettings(context);
            // Success is recorded before MMS starts, so the item's status does not depend on how
            // the MMS run ends.
            ProfileStatusUpdater.markSucceeded(item);

            if (MmsManager.isMmsInstalled(context)) {
                startMms(item);
            } else {
                NotificationHelper.sendMmsInfoUpdate(context);
            }

        } catch (JSONException e) {
            // A malformed param fails the item with the parser's message, and nothing is saved.
            Logger.warnWithCause("Failed to parse profile data for MMS activate.", e);
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        // Stored settings are cleared before the manager shuts down and the update is sent, so the
        // update reflects the cleared state.
        MmsSettings.clearSettings(context);
        MmsManager mms = MmsManager.getInstance(context);
        mms.clearSettings();
        mms.shutdown();
        NotificationHelper.sendMmsInfoUpdate(context);
    }
}
