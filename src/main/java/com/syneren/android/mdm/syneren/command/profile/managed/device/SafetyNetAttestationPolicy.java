/*
 * Records the attestation policy for the device. executeEnabled stores the enabled flag, the
 * chosen non-compliance action as control type, and an attestation level read from the profile
 * JSON, and always returns true. It applies nothing to the device at that point. executeDisabled
 * calls reset, which clears the flag and control type and then refreshes the device lock and home
 * mode state. saveUri and resetUri store and clear a URI for the policy.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.SafetyNetAttestation;
import policy.AttestationJson;
import policy.NonComplianceAction;

import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.HomeModeManager;

import org.json.JSONObject;

public class SafetyNetAttestationPolicy extends AbstractManagedPolicy {

    public SafetyNetAttestationPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Four action names are accepted: device_lock, work_lock, do_nothing and
        // work_personal_lock.
        if (controlType.equals(NonComplianceAction.device_lock.name())
                || controlType.equals(NonComplianceAction.work_lock.name())
                || controlType.equals(NonComplianceAction.do_nothing.name())
                || controlType.equals(NonComplianceAction.work_personal_lock.name())) {
            return true;
        }
        return false;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject value) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject value) {
        Context context = this.context;
        SafetyNetAttestation.setSafetyNetEnabled(context, true);
        SafetyNetAttestation.setSafetyNetControlType(context, controlType);
        SafetyNetAttestation.setSafetyNetLevel(context, AttestationJson.getAttestationLevel(value));

        return true;
    }

    @Override
    public void resetUri() {
        Context context = this.context;
        SafetyNetAttestation.setSafetyNetUri(context, "");
    }

    @Override
    public void saveUri(String uri) {
        Context context = this.context;
        SafetyNetAttestation.setSafetyNetUri(context, uri);
    }

    @Override
    public void reset() {
        Context context = this.context;
        // Unlike the other policies here, reset has no profile-mode check, so it runs on every
        // device; the refresh calls come after the stored values are cleared.
        SafetyNetAttestation.setSafetyNetEnabled(context, false);
        SafetyNetAttestation.setSafetyNetControlType(context, "");
        DeviceLockActivity.updateDeviceLock(context);
        HomeModeManager.buildAppStateResult(context);
        HomeModeManager.restrictPersonalProfileApps(context);
    }
}
