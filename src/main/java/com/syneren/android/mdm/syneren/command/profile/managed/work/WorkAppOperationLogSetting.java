/*
 * Turns app operation logging on or off in WorkAppOperationPolicy and records, as a stored
 * timestamp, when logging started. Disable goes through reset.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import policy.AllScope;
import policy.WorkAppOperationPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import org.json.JSONObject;

public class WorkAppOperationLogSetting extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        // Reads the previous flag, defaulting to false, before overwriting it. The timestamp is
        // then set only on a change from off to on, so repeated enable commands keep the first
        // start time.
        boolean setEnabled = WorkAppOperationPolicy.getAppOperationEnabled(context, false);
        WorkAppOperationPolicy.setAppOperationEnabled(context, true);
        WorkAppOperationPolicy.setControlType(context, controlType);
        if (!setEnabled) {
            WorkAppOperationPolicy.setLastTimeStamp(context, System.currentTimeMillis());
        }

        return true;
    }

    @Override
    public void reset() {
        WorkAppOperationPolicy.setAppOperationEnabled(context, false);
        WorkAppOperationPolicy.setControlType(context, "");
        // -1L marks that no logging period is running, and the next enable sees the flag as false
        // and stores the current time.
        WorkAppOperationPolicy.setLastTimeStamp(context, -1L);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only AllScope.all by name, not a restrict value.
        if (controlType.equals(AllScope.all.name())) {
            return true;
        } else {
            return false;
        }
    }

    public WorkAppOperationLogSetting(Context context) {
        super(context);
    }

    @Override
    public void saveUri(String value) {
    }

    @Override
    public void resetUri() {
        // 特に必要はなし.. 必要なら仕様に応じて良しなに実装
    }
}
