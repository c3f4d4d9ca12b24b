/*
 * Applies an outgoing call number list. Enabling with whitelist or blacklist empties the
 * OutgoingNumbers store and saves each number from the matching list with its list type. It also
 * records the enabled flag, control type and call redirection flag in OutgoingCallPolicy2, where
 * saveUri keeps the monitoring URI too. Disabling and reset() both empty the store and blank every
 * recorded value, the URI included.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.connection;

import android.content.Context;

import policy.ListType;
import policy.OutgoingCallPolicy2;
import policy.PhoneNumberPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.prefs.OutgoingNumbers;

import app.util.DeviceOwnerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingCallPolicy extends AbstractManagedPolicy {

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(ListType.whitelist.name()) || controlType.equals(ListType.blacklist.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject policyData) {

        // Nothing is cleared on a personal-profile-only device or an organisation-owned profile
        // owner, so the store and stored values stay as they were.
        if(DeviceOwnerUtil.isPersonalProfileOnly(this.context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            return;
        }

        OutgoingCallPolicy2.setOutgoingCallEnabled(this.context, false);
        OutgoingNumbers.deleteAll(this.context);
        OutgoingCallPolicy2.setControlType(this.context, "");
        OutgoingCallPolicy2.setUri(this.context, "");
        OutgoingCallPolicy2.setUseCallRedirection(this.context, false);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject policyData) throws JSONException {
        // The store is emptied first, so each enable replaces the previous list instead of adding
        // to it.
        OutgoingNumbers.deleteAll(this.context);

        // 1 = whitelist, 2 = blacklist
        int type;
        if(ListType.whitelist.name().equals(controlType)){
            type = 1;
        } else if (ListType.blacklist.name().equals(controlType)){
            type = 2;
        } else {
            return false;
        }

        OutgoingCallPolicy2.setOutgoingCallEnabled(this.context, true);
        OutgoingCallPolicy2.setControlType(this.context, controlType);

        JSONArray numbers;
        // Only the list named by the control type is read. For a blacklist policy, any whitelist
        // in the same data is ignored.
        if (type == 1) {
            numbers = PhoneNumberPolicy.getPhoneNumberWhitelist(policyData);
        } else {
            numbers = PhoneNumberPolicy.getPhoneNumberBlacklist(policyData);
        }

        // If reading an entry throws, exec fails the item, and the numbers inserted before that
        // entry remain in the store.
        for (int i = 0; i < numbers.length(); i++) {
            String number = numbers.getString(i);
            OutgoingNumbers.insertNumber(this.context, number, type);
        }

        boolean useCallRedirection = PhoneNumberPolicy.getUseCallRedirection(policyData);
        OutgoingCallPolicy2.setUseCallRedirection(this.context, useCallRedirection);

        return true;
    }

    @Override
    public void saveUri(String uri) {
        OutgoingCallPolicy2.setUri(this.context, uri);
    }

    @Override
    public void resetUri() {
        OutgoingCallPolicy2.setUri(this.context, "");
    }

    @Override
    public void reset() {
        if(DeviceOwnerUtil.isPersonalProfileOnly(this.context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            return;
        }

        OutgoingNumbers.deleteAll(this.context);

        OutgoingCallPolicy2.setOutgoingCallEnabled(this.context, false);
        OutgoingCallPolicy2.setControlType(this.context, "");
        OutgoingCallPolicy2.setUri(this.context, "");
        OutgoingCallPolicy2.setUseCallRedirection(this.context, false);
    }

    public OutgoingCallPolicy(Context context){
        super(context);
    }
}
