/*
 * Requires app verification through the ENSURE_VERIFY_APPS user restriction. executeEnabled stores
 * the enabled flag and control type in GooglePlayProtectPolicy2 and adds the restriction. reset,
 * also reached from executeDisabled, clears both stored values and the restriction. On
 * personal-profile-only or organization-owned profile owner setups, reset returns without changing
 * anything. checkControlType accepts only RestrictPolicy's 'restrict' name.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.content.Context;
import android.os.UserManager;

import policy.GooglePlayProtectPolicy2;
import policy.RestrictPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

/**
 * This class represents the instruction for Google Play Protect.
 */

public class GooglePlayProtectPolicy extends AbstractManagedPolicy {

    public GooglePlayProtectPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject jsonObject) {
        GooglePlayProtectPolicy2.setGooglePlayProtectEnabled(context, true);
        GooglePlayProtectPolicy2.setGooglePlayProtectControlType(context, controlType);

        // Applied on every enable without the ownership-mode check that reset performs, and the
        // method returns true whatever addUserRestriction does.
        DevicePolicyUtil.addUserRestriction(context, UserManager.ENSURE_VERIFY_APPS);
        return true;
    }

    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        GooglePlayProtectPolicy2.setGooglePlayProtectEnabled(context, false);
        GooglePlayProtectPolicy2.setGooglePlayProtectControlType(context, "");
        DevicePolicyUtil.clearUserRestriction(context, UserManager.ENSURE_VERIFY_APPS);
    }

    @Override
    public void resetUri() {
        
    }

    @Override
    public void saveUri(String uri) {
        
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject jsonObject) {
        reset();
    }

    @Override
    public boolean checkControlType(String controlType) {
        boolean ret = true;
        // Exact, case-sensitive match; any other value returns false.
        if (controlType.equals(RestrictPolicy.restrict.name())) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }
}
