/*
 * Stores and applies how system updates are scheduled. executeEnabled records the enabled flag and
 * control type through the imported policy.SystemUpdatePolicy2. It stores a package list for
 * restrict mode and window bounds for windowed mode. It then applies the mode through the separate
 * app.policy.SystemUpdatePolicy2 instance and marks the profile item succeeded or failed from that
 * result. executeDisabled calls reset, which clears the stored values, sets both window bounds to
 * -1 and clears the applied update policy.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.SystemUpdatePolicy2;
import policy.MaintenanceWindowParser;
import policy.PeriodMode;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Policy for deciding system update timing.
 */
public class SystemUpdatePolicy extends AbstractManagedPolicy {

    public SystemUpdatePolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts the names restrict, auto, period and windowed; anything else returns false.
        return controlType.equals(PeriodMode.restrict.name())
                || controlType.equals(PeriodMode.auto.name())
                || controlType.equals(PeriodMode.period.name())
                || controlType.equals(PeriodMode.windowed.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject value) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject value)
            throws JSONException {
        Context context = this.context;
        SystemUpdatePolicy2.setSystemUpdateEnabled(context, true);
        SystemUpdatePolicy2.setSystemUpdateControlType(context, controlType);

        if (controlType.equals(PeriodMode.restrict.name())) {
            JSONArray packageList = MaintenanceWindowParser.getPackageList(value);
            StringBuilder sb = new StringBuilder();

            if (packageList != null) {
                // every entry is followed by a comma, including the last one
                for (int i = 0; i < packageList.length(); i++) {
                    // If getString throws JSONException, the method exits after the flag and
                    // control type are stored and before the item status is set.
                    sb.append(packageList.getString(i));
                    sb.append(",");
                }
            }
            // For entries a and b this stores "a,b,"; a null or empty list stores an empty string,
            // the same as the other modes.
            SystemUpdatePolicy2.setSystemUpdatePackageList(context, sb.toString());
        } else {
            SystemUpdatePolicy2.setSystemUpdatePackageList(context, "");
        }

        boolean result = false;
        if (controlType.equals(PeriodMode.windowed.name())) {
            // Only windowed mode stores new bounds; other modes keep whatever bounds were stored
            // before.
            int startedAt = MaintenanceWindowParser.getWindowStartedAt(value);
            int endedAt = MaintenanceWindowParser.getWindowEndedAt(value);
            SystemUpdatePolicy2.setSystemUpdateStartedAt(context, startedAt);
            SystemUpdatePolicy2.setSystemUpdateEndedAt(context, endedAt);

            result = app.policy.SystemUpdatePolicy2.getInstance(context).setUpdatePolicyByName(controlType, true, startedAt, endedAt);
        } else {
            result = app.policy.SystemUpdatePolicy2.getInstance(context).setUpdatePolicy(controlType, true);
        }

        // A false result still leaves the flag, control type, package list and any bounds stored
        // above in place.
        if (result) {
            ProfileStatusUpdater.markSucceeded(item);
        } else {
            ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
        }
        return result;
    }

    @Override
    public void resetUri() {
        // no implement
    }

    @Override
    public void saveUri(String uri) {
    }

    @Override
    public void reset() {
        Context context = this.context;
        SystemUpdatePolicy2.setSystemUpdateEnabled(context, false);
        SystemUpdatePolicy2.setSystemUpdateControlType(context, "");
        SystemUpdatePolicy2.setSystemUpdateStartedAt(context, -1);
        SystemUpdatePolicy2.setSystemUpdateEndedAt(context, -1);
        app.policy.SystemUpdatePolicy2.getInstance(context).clearSystemUpdatePolicy();
        SystemUpdatePolicy2.setSystemUpdatePackageList(context, "");

    }
}
