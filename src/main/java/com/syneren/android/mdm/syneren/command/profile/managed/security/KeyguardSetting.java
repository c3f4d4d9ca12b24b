/*
 * Turns a profile's keyguard control targets into a DevicePolicyManager disabled-features bitmask
 * and applies it through KeyguardPolicy2. executeEnabled saves the selection mode and target list
 * to KeyguardSettingPolicy, then builds the mask. The all-select mode disables every feature;
 * otherwise getTargetList reads the targets back from storage and one bit is set per named
 * feature. The mask goes to setKeyguardDisabledFeatures2 on personal-profile-only or
 * organization-owned profile owner setups and to setKeyguardDisabledFeaturesLocal otherwise. reset
 * clears the stored state and applies a zero mask along the same branch.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import policy.ApplicationUseRestriction;
import policy.ControlTargets;
import policy.KeyguardFeature2;
import policy.KeyguardSettingPolicy;
import policy.SelectionMode;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import java.util.List;

import app.policy.KeyguardPolicy2;

import app.util.AgentText;
import app.util.DeviceOwnerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Disables selected keyguard features.
 */

public class KeyguardSetting extends AbstractManagedPolicy {
    /**
     * Field initializers run after the super constructor returns, so this reads context after
     * super(context) has run.
     */
    private KeyguardPolicy2 keyguardController = new KeyguardPolicy2(context);

    public KeyguardSetting(Context context) {
        super(context);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject jsonObject) throws JSONException {
        KeyguardSettingPolicy.setKeyguardSettingEnabled(context, true);
        String controlTargetsSelection = ControlTargets.getControlTargetsSelection(jsonObject);
        KeyguardSettingPolicy.setKeyguardSettingControlTargetsSelection(context, controlTargetsSelection);

        // When the profile has no target array, the previously stored targets are kept, and
        // getTargetList below reads those instead.
        JSONArray controlTargets = ControlTargets.getControlTargets(jsonObject);
        if (controlTargets != null) {
            KeyguardSettingPolicy.setKeyguardSettingControlTargets(context, controlTargets.toString());
        }

        int flags;
        // all_select ignores the target list entirely and disables every keyguard feature.
        if (controlTargetsSelection.equals(SelectionMode.all_select.name())) {
            flags = DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL;

        } else {
            // Starts from zero and sets one bit per listed feature. For example, targets
            // [secure_camera, fingerprint] yield KEYGUARD_DISABLE_SECURE_CAMERA |
            // KEYGUARD_DISABLE_FINGERPRINT, and every other feature stays enabled.
            flags = 0;
            // Reads the targets as saved to storage, not from the JSON array directly. Names other
            // than the five checked below add no bit.
            List<String> controlTargetsList = getTargetList(context);

            if (controlTargetsList.contains(KeyguardFeature2.secure_camera.name())) {
                flags |= DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA;
            } else {
                flags &= ~DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA;
            }

            if (controlTargetsList.contains(KeyguardFeature2.secure_notifications.name())) {
                flags |= DevicePolicyManager.KEYGUARD_DISABLE_SECURE_NOTIFICATIONS;
            } else {
                flags &= ~DevicePolicyManager.KEYGUARD_DISABLE_SECURE_NOTIFICATIONS;
            }

            if (controlTargetsList.contains(KeyguardFeature2.unredacted_notifications.name())) {
                flags |= DevicePolicyManager.KEYGUARD_DISABLE_UNREDACTED_NOTIFICATIONS;
            } else {
                flags &= ~DevicePolicyManager.KEYGUARD_DISABLE_UNREDACTED_NOTIFICATIONS;
            }

            if (controlTargetsList.contains(KeyguardFeature2.trust_agents.name())) {
                flags |= DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS;
            } else {
                flags &= ~DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS;
            }

            if (controlTargetsList.contains(KeyguardFeature2.fingerprint.name())) {
                flags |= DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT;
            } else {
                flags &= ~DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT;
            }
        }

        // Uses the same branch as reset, so a mask applied one way is cleared the same way.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            keyguardController.setKeyguardDisabledFeatures2(flags, true);
        } else {
            keyguardController.setKeyguardDisabledFeaturesLocal(flags);
        }

        return true;
    }

    @Override
    public void reset() {
        KeyguardSettingPolicy.setKeyguardSettingEnabled(context, false);
        KeyguardSettingPolicy.setKeyguardSettingControlTargetsSelection(context, "");
        KeyguardSettingPolicy.setKeyguardSettingControlTargets(context, "");

        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            keyguardController.setKeyguardDisabledFeatures2(0, true);
        } else {
            keyguardController.setKeyguardDisabledFeaturesLocal(0);
        }
    }

    public static List<String> getTargetList(Context context) {
        // An absent stored value reads as the empty string, which is passed to
        // AgentText.parseJsonList.
        String controlTargetsJson = KeyguardSettingPolicy.getKeyguardSettingControlTargets(context, "");
        return AgentText.parseJsonList(controlTargetsJson);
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

        // Only the 'restrict' name from ApplicationUseRestriction passes.
        if (controlType.equals(ApplicationUseRestriction.restrict.name())) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }
}
