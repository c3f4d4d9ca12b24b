/*
 * Applies an application restriction profile through AppRestrictionManager and records the outcome
 * on the profile item, listing any failed packages. On devices DeviceOwnerUtil does not report as
 * managed, it also starts the lock-app service. reset applies an empty profile and, on such
 * devices, stops that service.
 */
package com.syneren.android.mdm.syneren.command.profile.restrictapps;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.service.AppRestrictionManager;
import com.syneren.android.mdm.service.SynerenDeviceAdminService;
import com.syneren.android.mdm.service.SynerenService;

import app.restriction.AppRestrictionResult;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;

public class RestrictApps extends AbstractProfileCommand {

    public RestrictApps(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        // The item's param is passed unchanged; reset passes an empty string to this same call.
        AppRestrictionResult lockAppResult = AppRestrictionManager.applyRestrictAppProfile(context, item.getParam());
        if (lockAppResult.isSuccess()) {
            item.setStatus(ProfileContentItem.AppliedStatus.SUCCESS);
        } else {
            item.setStatus(ProfileContentItem.AppliedStatus.FAILURE);

            if (lockAppResult.getFailedPackages().size() > 0) {
                // The failed package collection is appended in its string form, after a line
                // break.
                item.setErrorMsg("Application restriction failed.\nPackages : " + lockAppResult.getFailedPackages());
            } else {
                item.setErrorMsg("Application restriction failed.");
            }
        }
        // Managed devices return here, after the status is recorded but before any lock-app
        // service is started.
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            return;
        }
        // Uses the device admin service where it is supported and SynerenService otherwise. Reset
        // always stops through SynerenService.
        if (DeviceCapabilities.isDeviceAdminServiceSupported()) {
            SynerenDeviceAdminService.requestLockApp(true);
        } else {
            SynerenService.startLockApp(true);
        }
    }

    @Override
    public void reset() {
        // No status is recorded during reset, and the call's result is ignored.
        AppRestrictionManager.applyRestrictAppProfile(context, "");
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            return;
        }
        SynerenService.stopLockApp();
    }
}
