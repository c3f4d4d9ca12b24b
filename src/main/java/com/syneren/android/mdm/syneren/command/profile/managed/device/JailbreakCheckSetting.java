/*
 * Stores whether the jailbreak check is on, along with its URI, for a managed setting. execute
 * saves the flag passed as b. When it turns the check on, execute reports a jailbreak status of
 * false at once, and it returns true in every path. reset turns the check off and clears the URI,
 * while resetUri clears only the URI.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.JailbreakCheckPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import app.util.DeviceOwnerUtil;
import app.util.PolicyReporter;

import org.json.JSONObject;

// Jailbreak Check

public class JailbreakCheckSetting extends AbstractManagedSetting {

    public JailbreakCheckSetting(Context context) {
        super(context);
    }

    @Override
    public boolean execute(ProfileContentItem item, JSONObject value, boolean b) {
        Context context = this.context;
        // In these two modes execute still returns true, so the caller sees success although
        // nothing was stored.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // no op
            return true;
        }

        JailbreakCheckPolicy.setJailbreakCheckEnabled(context, b);

        if (b) {
            PolicyReporter.sendJailbreakStatus(context, false);
        }
        return true;
    }

    @Override
    public void resetUri() {
        Context context = this.context;
        JailbreakCheckPolicy.setJailbreakCheckUri(context, "");
    }

    @Override
    public void reset() {
        Context context = this.context;
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // no op
            return;
        }

        // Unlike resetUri, this path is skipped in the same two modes as execute.
        JailbreakCheckPolicy.setJailbreakCheckEnabled(context, false);
        JailbreakCheckPolicy.setJailbreakCheckUri(context, "");
    }

    @Override
    public void saveUri(String uri) {
        Context context = this.context;
        JailbreakCheckPolicy.setJailbreakCheckUri(context, uri);
    }
}
