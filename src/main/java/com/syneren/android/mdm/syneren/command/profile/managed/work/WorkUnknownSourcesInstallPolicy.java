/*
 * Controls whether apps from unknown sources can be installed. The enabled flag and control type
 * are kept in UnknownSourcesPolicy, and the device setting is applied through the app.policy
 * client of the same name. Each entry point writes the stored state first, then picks a path by
 * ownership mode. On a personal-profile-only device or an organization-owned profile owner the
 * client is called directly; otherwise applyUnknownSourcesBlocked goes through a bound service
 * that can throw BindServiceException. Two control types are accepted: restrict and
 * restrict_grobally.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import policy.UnknownSourcesPolicy;
import policy.RestrictionScope;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.control.BindServiceException;

import app.util.DeviceOwnerUtil;
import app.util.Logger;

import org.json.JSONObject;

public class WorkUnknownSourcesInstallPolicy extends AbstractManagedPolicy {
    /**
     * Written fully qualified because the imported policy.UnknownSourcesPolicy has the same simple
     * name.
     */
    private app.policy.UnknownSourcesPolicy unknownSourcesClient;

    public WorkUnknownSourcesInstallPolicy(Context context) {
        super(context);
        this.unknownSourcesClient = new app.policy.UnknownSourcesPolicy(context);
    }

    @Override
    public void saveUri(String uri) {

    }

    @Override
    public void resetUri() {

    }

    @Override
    public boolean checkControlType(String type) {
        return type.equals(policy.RestrictionScope.restrict.name()) || type.equals(policy.RestrictionScope.restrict_grobally.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject jsonObject) {
        UnknownSourcesPolicy.setUnknownSourcesInstallEnabled(context, false);
        UnknownSourcesPolicy.setUnknownSourcesControlType(context, "");
        // The direct path calls allowUnknownSources with no service binding; any other mode uses
        // the bound service and only logs a failure.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            unknownSourcesClient.allowUnknownSources();
        } else {
            try {
                unknownSourcesClient.applyUnknownSourcesBlocked(false);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
            }
        }
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String type, JSONObject jsonObject) {
        UnknownSourcesPolicy.setUnknownSourcesInstallEnabled(context, true);
        UnknownSourcesPolicy.setUnknownSourcesControlType(context, type);
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // restrict blocks unknown sources without the global block; the other accepted type,
            // restrict_grobally, sets only the global block. Each branch sets both flags, so the
            // previous type's setting does not linger.
            if (type.equals(RestrictionScope.restrict.name())) {
                unknownSourcesClient.setUnknownSourcesBlocked(true);
                unknownSourcesClient.setUnknownSourcesBlockedGlobally(false);
            } else {
                unknownSourcesClient.setUnknownSourcesBlocked(false);
                unknownSourcesClient.setUnknownSourcesBlockedGlobally(true);
            }

        } else {
            try {
                unknownSourcesClient.applyUnknownSourcesBlocked(true);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
                // Only the service path can fail here; the direct path always returns true.
                return false;
            }
        }
        return true;
    }

    @Override
    public void reset() {
        UnknownSourcesPolicy.setUnknownSourcesInstallEnabled(context, true);
        UnknownSourcesPolicy.setUnknownSourcesControlType(context, RestrictionScope.restrict.name());
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            unknownSourcesClient.blockUnknownSources();

        } else {
            try {
                unknownSourcesClient.applyUnknownSourcesBlocked(true);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
            }
        }
    }
}
