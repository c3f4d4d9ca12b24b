/*
 * Saves the automatic definition update schedule from a profile item's JSON param, checking the
 * schedule only when updating is enabled; reset clears the stored setting.
 */
package com.syneren.android.mdm.syneren.command.profile.mms;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.config.UpdateSetting;

import app.util.DateTimes;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDefinitionAutoUpdate extends AbstractProfileCommand {

    public SetDefinitionAutoUpdate(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            UpdateSetting setting = UpdateSetting.fromJson(new JSONObject(item.getParam()));
            // A disabled setting is saved without checks, so its interval, weekday and start time
            // may hold any value.
            if (setting.isEnabled()) {
                int interval = setting.getInterval();
                int weekday = setting.getWeekday();
                String startTime = setting.getStartTime();

                // interval must be 0 or 1; for example, 2 fails the item and nothing is saved.
                if (interval != 0 && interval != 1) {
                    ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                    return;
                }

                // weekday must lie in 0 to 6 inclusive: 6 passes, while -1 or 7 fail.
                if (weekday < 0 || 6 < weekday) {
                    ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                    return;
                }

                // DateTimes.isValidClock decides which start time strings are accepted.
                if (!DateTimes.isValidClock(startTime)) {
                    ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                    return;
                }
            }
            setting.saveSettings(context);
            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            // Parse errors are logged, and the item fails with the exception's message.
            Logger.warnWithCause("Failed to parse profile data for scheduled update.", e);
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        UpdateSetting.clearSettings(context);
    }
}
