package com.syneren.android.mdm.syneren.command.profile.managed.agent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import policy.CommandLogDisplay;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import app.prefs.CommandLog.CommandMessage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

/**
 * Switches command log display on or off, and holds the fixed lists of request types and message
 * ids whose log entries are hidden.
 */
public class CommandLogDisplaySetting extends AbstractManagedSetting {
    /**
     * Fixed-size list from Arrays.asList: callers of the getter cannot add or remove entries.
     * Request types are matched by exact, case-sensitive comparison.
     */
    private static final List restrictDisplayRequestTypes = Arrays.asList("InstallProfile", "RemoveProfile", "InstallDeviceProfile",
            "InstallAgentProfile", "RemoveDeviceProfile", "RemoveAgentProfile", "InstalledApplicationList",
            "DeviceInformation", "RestrictsSettingsCondition", "LastKnownLocation", "CallHistories",
            "DeviceLock", "ClearPasscode", "EraseDevice", "CertInstall", "DeviceReboot", "AssignSimCard");
    /**
     * Built once when the class loads from the CommandMessage ids; the getter hands out this same
     * fixed-size list.
     */
    private static final List restrictDisplayMessageIds = Arrays.asList(CommandMessage.JAILBREAK_CHECK.getMessageId(),
            CommandMessage.SET_APPLICATION_USE_POLICY.getMessageId(), CommandMessage.MMS_LOG.getMessageId(),
            CommandMessage.SET_POLICY_VIOLATION.getMessageId(), CommandMessage.LAST_KNOWN_LOCATION.getMessageId());

    public CommandLogDisplaySetting(Context context) {
        super(context);
    }

    @Override
    public boolean execute(ProfileContentItem item, JSONObject payload, boolean isEnabled) {

        // Control will not be performed in the personal profile.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // The flag is stored before the broadcast, so receivers of UPDATE_INFO read the new
            // value.
            CommandLogDisplay.setCommandLogDisplayEnabled(context, isEnabled);
            Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
            intent.putExtra("UpdateLog", (Serializable) null);
            context.sendBroadcast(intent);
        }

        // Returns true even when the profile check skips the change, so the item is not treated as
        // failed.
        return true;
    }

    @Override
    public void reset() {

        // Control will not be performed in the personal profile.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // Reset leaves the command log shown, the same state as a profile that never disabled
            // it.
            CommandLogDisplay.setCommandLogDisplayEnabled(context, true);
        }
    }

    @Override
    public void saveUri(String uri) {
        // Do nothing.
    }

    @Override
    public void resetUri() {
        // Do nothing.
    }

    /**
     * List of request types to be hidden.
     *
     * @return the restrict display request types
     */
    public static List<String> getRestrictDisplayRequestTypes() {
        return restrictDisplayRequestTypes;
    }

    /**
     * List of MessageIds to be hidden.
     *
     * @return the restrict display message ids
     */
    public static List<Integer> getRestrictDisplayMessageIds() {
        return restrictDisplayMessageIds;
    }

    /**
     * Whether or not to hide the command log entry for a request type.
     *
     * @param context     the context
     * @param requestType the request type
     * @return the boolean
     */
    public static boolean isRestrictDisplay(Context context, String requestType) {
        // The display of the command log is hidden according to the browsing restriction.
        if (!TextUtils.isEmpty(requestType)) {
            // A null or empty request type is never hidden.
            return restrictDisplayRequestTypes.contains(requestType);
        }
        return false;
    }

    /**
     * Whether or not to hide the command log entry for a message id.
     *
     * @param context   the context
     * @param messageId the message id
     * @return the boolean
     */
    public static boolean isRestrictDisplay(Context context, Integer messageId) {
        // The display of the command log is hidden according to the browsing restriction.
        if (restrictDisplayMessageIds.contains(messageId)) {
            return true;
        }
        return false;
    }
}
