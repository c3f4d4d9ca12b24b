/*
 * Removes at most one stored device-setting profile whose policy kind matches the requested
 * ProfileType. A profile's kind comes from the type of its first content item. The four agent
 * policy names map to AGENT and any other type maps to DEVICE.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.model.ProfileTable;

import app.config.ProfileData;

import java.util.List;

public class PolicyRemover {
    /**
     * Used for the content resolver and the profile query.
     */
    protected Context context;

    public PolicyRemover(Context context) {
        this.context = context;
    }

    public enum ProfileType {
        DEVICE,
        AGENT,
    }

    public void removeProfile(ProfileType type)
    {
        ContentResolver cr = context.getContentResolver();

        // Profiles are checked in the order ProfileTable.getAllProfiles returns them.
        List<ProfileData> profileList = ProfileTable.getAllProfiles(context);

        for(ProfileData profile : profileList) {
            // Only DEVICE_SETTING profiles are considered.
            if (profile.getType() != ProfileTable.ProfileType.DEVICE_SETTING) {
                continue;
            }
            // Profiles with no contents are skipped. Only the first content item decides the kind.
            if(profile.getContents().size() > 0) {
                ProfileContentItem item = profile.getContents().get(0);
                // A fresh PolicyRemover is built for the lookup. getProfileType reads no fields,
                // so this gives the same result as calling it on this instance.
                if (type == new PolicyRemover(context).getProfileType(item.getType())) {
                    cr.delete(ProfileTable.profilesUri, "uuid='" + profile.getUuid() + "'", null);
                    // The loop stops after the first deletion, so later matching profiles stay.
                    break;
                }
            }
        }
    }

    public ProfileType getProfileType(String policyType)
    {
        // Matching ignores case, so "jailbreakcheck" also gives AGENT. A null type matches none of
        // the four names and gives DEVICE.
        if ("LastKnownLocation".equalsIgnoreCase(policyType)) {
            return ProfileType.AGENT;
        } else if ("JailbreakCheck".equalsIgnoreCase(policyType)) {
            return ProfileType.AGENT;
        } else if ("SetAgentDeletePolicy".equalsIgnoreCase(policyType)) {
            return ProfileType.AGENT;
        } else if ("SetPolicyViolation".equalsIgnoreCase(policyType)) {
            return ProfileType.AGENT;
        }
        return ProfileType.DEVICE;
    }
}
