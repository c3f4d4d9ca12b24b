/*
 * Controls the DISALLOW_INSTALL_UNKNOWN_SOURCES user restriction. restrict adds it and do_nothing
 * clears it, and both store the enabled flag and type. executeDisabled clears the flag, the type
 * and the restriction. reset clears the flag and the URI. On device owner app 2 it then stores
 * restrict and adds the restriction; otherwise it empties the type. saveUri and resetUri hold the
 * URI.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.app;

import android.content.Context;
import android.os.UserManager;

import policy.UnknownSourcesPolicy2;
import policy.RestrictOrIgnore;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class UnknownSourcesInstallPolicy extends AbstractManagedPolicy {

    public UnknownSourcesInstallPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only restrict and do_nothing are accepted, and a null type would throw.
        if (controlType.equals(RestrictOrIgnore.restrict.name()) ||
                controlType.equals(RestrictOrIgnore.do_nothing.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject payload) {
        UnknownSourcesPolicy2.setUnknownSourcesInstallEnabled(context, true);
        UnknownSourcesPolicy2.setUnknownSourcesInstallControlType(context, controlType);

        if (controlType.equals(RestrictOrIgnore.restrict.name())) {
            DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);

        } else if (controlType.equals(RestrictOrIgnore.do_nothing.name())) {
            // do_nothing actively clears the restriction, so switching from restrict to do_nothing
            // lifts an existing block.
            DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        }
        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject payload) {

        // Control will not be performed in the personal profile.
        // Control will not be performed in the Org-owned profile owner.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // Unlike reset, executeDisabled keeps the stored URI and always clears the
            // restriction.
            UnknownSourcesPolicy2.setUnknownSourcesInstallEnabled(context, false);
            UnknownSourcesPolicy2.setUnknownSourcesInstallControlType(context, "");

            DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        }
    }

    @Override
    public void reset() {

        // Control will not be performed in the personal profile.
        // Control will not be performed in the Org-owned profile owner.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            UnknownSourcesPolicy2.setUnknownSourcesInstallEnabled(context, false);
            UnknownSourcesPolicy2.setUnknownSourcesInstallUri(context, "");

            // On device owner app 2, reset leaves installs from unknown sources blocked. In the
            // else branch the type is emptied but the restriction is not touched, so a block added
            // earlier stays.
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                UnknownSourcesPolicy2.setUnknownSourcesInstallControlType(context, RestrictOrIgnore.restrict.name());
                DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
            } else {
                UnknownSourcesPolicy2.setUnknownSourcesInstallControlType(context, "");
            }
        }
    }

    @Override
    public void saveUri(String uri) {
        UnknownSourcesPolicy2.setUnknownSourcesInstallUri(context, uri);
    }

    @Override
    public void resetUri() {
        UnknownSourcesPolicy2.setUnknownSourcesInstallUri(context, "");
    }
}
