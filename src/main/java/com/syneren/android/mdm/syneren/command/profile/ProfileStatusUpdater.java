/*
 * Sets a profile content item's applied status and, for failures, its error text, so each command
 * reports an item's outcome in one call.
 */
package com.syneren.android.mdm.syneren.command.profile;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

public abstract class ProfileStatusUpdater {
    public static void markSucceeded(ProfileContentItem profile) {
        profile.setStatus(ProfileContentItem.AppliedStatus.SUCCESS);
    }

    public static void markFailed(ProfileContentItem profile) {
        profile.setStatus(ProfileContentItem.AppliedStatus.FAILURE);
    }

    /**
     * The status is set to FAILURE before the message is attached.
     */
    public static void failWithMessage(ProfileContentItem profile, String message) {
        markFailed(profile);
        profile.setErrorMsg(message);
    }
}
