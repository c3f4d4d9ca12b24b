/*
 * Controls copy and paste across the work/personal profile boundary. executeEnabled stores the
 * control-targets JSON, reads it back through getTargetList and reduces it to one to_personal flag
 * and one to_work flag. In personal-profile-only and organization-owned profile owner modes,
 * DISALLOW_CROSS_PROFILE_COPY_PASTE follows the to_personal flag. In other modes the to_personal
 * flag goes to CrossProfilePolicy and the user restriction follows the to_work flag. reset and
 * executeDisabled store the disabled state and clear the restriction on both branches.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import static android.os.UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE;

import android.content.Context;

import policy.RestrictLevelSet;
import policy.ProfileTarget;
import policy.ControlTargetsParser;
import policy.WorkCopyPastePolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.control.BindServiceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.policy.CrossProfilePolicy;

import app.util.DeviceOwnerUtil;
import app.util.AgentText;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossProfileCopyAndPastePolicy extends AbstractManagedPolicy {

    /**
     * Created once per instance and used only on the branch outside personal-profile-only and
     * organization-owned profile owner modes. Its calls can throw BindServiceException.
     */
    private CrossProfilePolicy crossProfileController = new CrossProfilePolicy();

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        WorkCopyPastePolicy.setCopyAndPasteEnabled(context, true);
        JSONArray targets = ControlTargetsParser.getControlTargets(result);
        // A null array keeps the previously stored targets, so the list read next may come from an
        // earlier command.
        if (targets != null) {
            WorkCopyPastePolicy.setControlTargets(context, targets.toString());
        }

        // Reads the stored string back instead of using targets directly, so the flags below
        // always come from what is saved.
        List<String> targetList = getTargetList(context);
        Map<String, Boolean> targetMap = new HashMap<>();
        // Builds one entry per ProfileTarget constant, and constants missing from the list map to
        // false. For example, a stored list holding only to_work gives to_work=true and
        // to_personal=false.
        for (ProfileTarget target : ProfileTarget.values()) {
            boolean enabled = targetList.contains(target.name());
            targetMap.put(target.name(), enabled);
        }

        boolean allow_copy_to_personal = false;
        boolean allow_copy_to_work = false;

        // Only the to_personal and to_work keys are read, and any other ProfileTarget entries in
        // the map are ignored.
        for (Map.Entry<String, Boolean> entry : targetMap.entrySet()) {
            if (entry.getKey().equals(ProfileTarget.to_personal.name())) {
                allow_copy_to_personal = entry.getValue();
            } else if (entry.getKey().equals(ProfileTarget.to_work.name())) {
                allow_copy_to_work = entry.getValue();
            }
        }

        // In these modes to_work is not consulted, and the single restriction follows
        // allow_copy_to_personal alone.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            if (allow_copy_to_personal) {
                DeviceOwnerUtil.addUserRestriction(context, DISALLOW_CROSS_PROFILE_COPY_PASTE);
            } else {
                DeviceOwnerUtil.clearUserRestriction(context, DISALLOW_CROSS_PROFILE_COPY_PASTE);
            }
        } else {
            // If the bind fails, the method returns false before the user restriction is touched,
            // while the targets are already stored.
            try {
                crossProfileController.setCrossProfileCopyPaste(allow_copy_to_personal);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
                return false;
            }

            if (allow_copy_to_work) {
                DeviceOwnerUtil.addUserRestriction(context, DISALLOW_CROSS_PROFILE_COPY_PASTE);
            } else {
                DeviceOwnerUtil.clearUserRestriction(context, DISALLOW_CROSS_PROFILE_COPY_PASTE);
            }
        }

        return true;
    }

    @Override
    public void reset() {
        WorkCopyPastePolicy.setCopyAndPasteEnabled(context, false);
        WorkCopyPastePolicy.setControlTargets(context, "");

        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DeviceOwnerUtil.clearUserRestriction(context, DISALLOW_CROSS_PROFILE_COPY_PASTE);
        } else {
            // The restriction is cleared before the service call, so it is lifted even if the bind
            // fails; that failure is only logged.
            DeviceOwnerUtil.clearUserRestriction(context, DISALLOW_CROSS_PROFILE_COPY_PASTE);
            try {
                crossProfileController.setCrossProfileCopyPaste(false);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
            }
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(RestrictLevelSet.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the stored targets string and parses it with AgentText.parseJsonList. It is static, so
     * it can be called without an instance.
     */
    public static List<String> getTargetList(Context context) {
        String targets = WorkCopyPastePolicy.getControlTargets(context);
        return AgentText.parseJsonList(targets);
    }

    public CrossProfileCopyAndPastePolicy(Context context) {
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
