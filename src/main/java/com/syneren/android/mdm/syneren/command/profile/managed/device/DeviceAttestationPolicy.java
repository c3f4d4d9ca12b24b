/*
 * Runs device attestation. Enabling stores the flag and lock control type in AttestationPolicy,
 * then starts an attestation run. reset clears both, then recomputes the device lock, app state
 * and personal-profile app restrictions, and saveUri/resetUri keep a URI.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.AttestationPolicy;
import policy.DeviceLockAction;

import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.HomeModeManager;

import attestation.AttestationHelper;

import org.json.JSONObject;

public class DeviceAttestationPolicy extends AbstractManagedPolicy {

    public DeviceAttestationPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(DeviceLockAction.device_lock.name())
               || controlType.equals(DeviceLockAction.work_lock.name())
               || controlType.equals(DeviceLockAction.do_nothing.name())
               || controlType.equals(DeviceLockAction.work_personal_lock.name());
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson) {

        AttestationPolicy.setAttestationEnabled(context, true);
        AttestationPolicy.setAttestationControlType(context, controlType);

        // Starts after the flag and control type are stored; every enable triggers a new run.
        new AttestationHelper(context).runAttestation(true);

        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject parameterJson) {

        reset();
    }

    @Override
    public void reset() {

        AttestationPolicy.setAttestationEnabled(context, false);
        AttestationPolicy.setAttestationControlType(context, "");

        // Runs after the flag is cleared, so the lock and home-mode results are rebuilt from the
        // disabled state.
        DeviceLockActivity.updateDeviceLock(context);

        HomeModeManager.buildAppStateResult(context);
        HomeModeManager.restrictPersonalProfileApps(context);
    }

    @Override
    public void saveUri(String uri) {

        AttestationPolicy.setAttestationUri(context, uri);
    }

    @Override
    public void resetUri() {

        AttestationPolicy.setAttestationUri(context, "");
    }
}
