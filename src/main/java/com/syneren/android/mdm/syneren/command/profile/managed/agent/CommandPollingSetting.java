/*
 * Turns command polling on or off from a managed setting. When polling is on, the interval parsed
 * from the payload is stored and a command check is scheduled. reset turns polling off and stores
 * an interval of 60. Both paths skip the personal-profile-only and org-owned profile owner modes.
 * The URI hooks do nothing.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.agent;

import android.content.Context;

import policy.CommandPolling;
import policy.IntervalParser;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import app.util.DeviceOwnerUtil;
import app.util.PolicyScheduler;

import org.json.JSONObject;

public class CommandPollingSetting extends AbstractManagedSetting {

    public CommandPollingSetting(Context context) {
        super(context);
    }

    @Override
    public boolean execute(ProfileContentItem profileContentItem, JSONObject payload, boolean isEnabled) {
        // Outside the allowed modes nothing is stored, but true is still returned.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) &&
                !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            CommandPolling.setEnabled(context, isEnabled);
            if (isEnabled) {
                // The interval is only read and stored when enabling, and it is stored before the
                // check is scheduled. Disabling here keeps whatever interval was stored before.
                long interval = IntervalParser.getIntervalTime(payload);
                CommandPolling.setInterval(context, interval);
                PolicyScheduler.scheduleCommandCheckWithBackoff(context);
            }
        }
        return true;
    }

    @Override
    public void reset() {
        // Control will not be performed in the personal profile or the Org-owned profile owner.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) &&
                !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            CommandPolling.setEnabled(context, false);
            // Unlike a disabling execute, reset also puts the stored interval back to 60.
            CommandPolling.setInterval(context, 60L);
        }
    }

    @Override
    public void saveUri(String uri) {
        // Do nothing.
    }

    @Override
    public void resetUri() {
        // Do nothing.
    }
}
