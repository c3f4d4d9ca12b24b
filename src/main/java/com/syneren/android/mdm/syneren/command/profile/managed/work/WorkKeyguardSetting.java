/*
 * Builds a keyguard disabled-features bit mask from a profile's control-target selection and
 * applies it through app.policy.KeyguardPolicy2. executeEnabled stores the enabled flag, the
 * selection mode and the target list in the policy.KeyguardPolicy2 store. For all_select it then
 * disables every feature; otherwise it builds the mask from the target names it reads back. reset
 * clears the flag and the selection and applies a mask of 0. A failed service bind is only logged
 * in reset, while executeEnabled also returns false.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.control.BindServiceException;

import app.util.AgentText;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import policy.AppSelectionMode;
import policy.ControlTargetsSelectionParser;
import policy.KeyguardFeature;
import policy.KeyguardPolicy2;
import policy.NfcRestriction;

/**
 * Work Profile Keyguard Setting
 */
public class WorkKeyguardSetting extends AbstractManagedPolicy {
    /**
     * Created once per instance, after the superclass constructor has returned. This one object
     * performs every apply call, including reset's.
     */
    private app.policy.KeyguardPolicy2 keyguardLock = new app.policy.KeyguardPolicy2(context);

    public WorkKeyguardSetting(Context context) {
        super(context);
    }

    /**
     * Reads the stored target list as JSON text, with an empty string when none is stored, and
     * parses it into a list of names. executeEnabled calls it only after storing the targets.
     */
    public static List<String> getTargetList(Context context) {
        String array = KeyguardPolicy2.getKeyguardControlTargets(context, "");
        return AgentText.parseJsonList(array);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only the restrict name of NfcRestriction is accepted as a control type.
        if (controlType.equals(NfcRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObj) throws JSONException {
        KeyguardPolicy2.setKeyguardEnabled(context, true);

        int disabledFeatures = 0;
        String targetsSelection = ControlTargetsSelectionParser.getControlTargetsSelection(jsonObj);
        KeyguardPolicy2.setKeyguardControlTargetsSelection(context, targetsSelection);

        JSONArray targets = ControlTargetsSelectionParser.getControlTargets(jsonObj);
        // When the profile has no targets array, the previously stored list is not overwritten, so
        // the mask is built from the old targets.
        if (targets != null) {
            KeyguardPolicy2.setKeyguardControlTargets(context, targets.toString());
        }

        // all_select sets KEYGUARD_DISABLE_FEATURES_ALL and ignores the individual target names.
        if (targetsSelection.equals(AppSelectionMode.all_select.name())) {
            disabledFeatures = DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL;
        } else {
            // Reads the list back from storage, so it must stay after the store above. For
            // example, unredacted_notifications plus fingerprint gives
            // KEYGUARD_DISABLE_UNREDACTED_NOTIFICATIONS | KEYGUARD_DISABLE_FINGERPRINT.
            List<String> controlList = getTargetList(context);
            // Names that match none of these three checks add no bit, so an empty list yields a
            // mask of 0.
            if (controlList.contains(KeyguardFeature.unredacted_notifications.name())) {
                disabledFeatures |= DevicePolicyManager.KEYGUARD_DISABLE_UNREDACTED_NOTIFICATIONS;
            }
            if (controlList.contains(KeyguardFeature.trust_agents.name())) {
                disabledFeatures |= DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS;
            } else {
                disabledFeatures &= ~DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS;
            }
            if (controlList.contains(KeyguardFeature.fingerprint.name())) {
                disabledFeatures |= DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT;
            } else {
                disabledFeatures &= ~DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT;
            }
        }

        try {
            // If binding fails, executeEnabled returns false even though the flag and targets are
            // already stored.
            keyguardLock.applyKeyguardDisabledFeatures(disabledFeatures);
            return true;
        } catch (BindServiceException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObj) {
        reset();
    }

    @Override
    public void reset() {
        KeyguardPolicy2.setKeyguardEnabled(context, false);
        KeyguardPolicy2.setKeyguardControlTargetsSelection(context, "");

        try {
            // A mask of 0 leaves every keyguard feature enabled. The stored target list is not
            // cleared here.
            keyguardLock.applyKeyguardDisabledFeatures(0);
        } catch (BindServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveUri(String profileUri) {

    }

    @Override
    public void resetUri() {

    }
}
