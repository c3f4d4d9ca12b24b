/*
 * Saves the scheduled scan setting from a profile item's JSON param. When scanning is enabled, the
 * interval, weekday and start time are checked first, and any bad value fails the item before
 * saving. reset clears the stored setting.
 */
package com.syneren.android.mdm.syneren.command.profile.mms;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.config.ScheduledScanSetting;

import app.util.DateTimes;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SetScheduleScan extends AbstractProfileCommand {

    public SetScheduleScan(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            ScheduledScanSetting setting = ScheduledScanSetting.fromJson(new JSONObject(item.getParam()));

            // Checks run only for an enabled setting; a disabled one is saved with whatever
            // schedule values it carries.
            if (setting.isEnabled()) {
                int interval = setting.getScanInterval();
                int weekday = setting.getIntervalWeekday();
                String startTime = setting.getIntervalStartTime();

                // Only intervals 0 and 1 are accepted; 2 or -1 fail with "invalid parameters".
                if (interval != 0 && interval != 1) {
                    ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                    return;
                }

                // The weekday range is 0 to 6 inclusive, so 7 is rejected.
                if (weekday < 0 || 6 < weekday) {
                    ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                    return;
                }

                if (!DateTimes.isValidClock(startTime)) {
                    ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                    return;
                }
            }
            // Reached only when all checks pass or the setting is disabled; the setting is saved
            // before success is recorded.
            setting.saveSettings(context);
            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            Logger.warnWithCause("Failed to parse profile data for scheduled scan.", e);
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        ScheduledScanSetting.clearSettings(context);
    }
}
