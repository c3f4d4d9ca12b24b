/*
 * Blocks outgoing Android Beam by storing WorkAndroidBeamPolicy2 state and applying
 * DISALLOW_OUTGOING_BEAM. In personal-profile-only mode the restriction is set locally; in other
 * modes it goes through the remote calls. Reset and disable undo this with the matching
 * counterpart calls. When DeviceCapabilities reports no Beam support, both paths return before
 * storing anything.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import static android.os.UserManager.DISALLOW_OUTGOING_BEAM;

import android.content.Context;

import policy.CameraRestriction2;
import policy.WorkAndroidBeamPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.control.BindServiceException;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class WorkAndroidBeamPolicy extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {

        // Returns true, so an unsupported device counts as success with nothing stored.
        if (!DeviceCapabilities.isAndroidBeamSupported()) {
            return true;
        }
        WorkAndroidBeamPolicy2.setAndroidBeamEnabled(context, true);
        WorkAndroidBeamPolicy2.setControlType(context, controlType);

        // Personal-profile-only mode uses addUserRestriction locally and other modes use sendRemoteString. A
        // bind failure is only printed, and true is still returned.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            DevicePolicyUtil.addUserRestriction(context, DISALLOW_OUTGOING_BEAM);
        } else {
            try {
                DevicePolicyUtil.sendRemoteString(context, DISALLOW_OUTGOING_BEAM);
            } catch (BindServiceException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public void reset() {

        if (!DeviceCapabilities.isAndroidBeamSupported()) {
            return;
        }

        // An organization-owned profile owner skips reset entirely. executeEnabled still applies
        // the restriction in that mode through the remote call.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }
        WorkAndroidBeamPolicy2.setAndroidBeamEnabled(context, false);
        WorkAndroidBeamPolicy2.setControlType(context, "");

        // clearUserRestriction and sendRemoteStringAlt are the reset-side counterparts of the calls made in
        // executeEnabled.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            DevicePolicyUtil.clearUserRestriction(context, DISALLOW_OUTGOING_BEAM);
        } else {
            try {
                DevicePolicyUtil.sendRemoteStringAlt(context, DISALLOW_OUTGOING_BEAM);
            } catch (BindServiceException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only CameraRestriction2.restrict by name, and equals on a null controlType
        // throws NullPointerException.
        return controlType.equals(CameraRestriction2.restrict.name());
    }

    public WorkAndroidBeamPolicy(Context context) {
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
