package com.syneren.android.mdm.syneren.command.profile.managed.app;

import android.content.Context;

import policy.AccessListType;
import policy.IdentifierListParser;
import policy.ApplicationUsePolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.PolicyReporter;
import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class ApplicationUsePolicy extends AbstractManagedPolicy {

    public ApplicationUsePolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only whitelist and blacklist are accepted; a null controlType throws.
        return controlType.equals(AccessListType.whitelist.name()) || controlType.equals(AccessListType.blacklist.name());
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject payload) {
        ApplicationUsePolicy2.setApplicationUseEnabled(context, true);
        ApplicationUsePolicy2.setApplicationUseControlType(context, controlType);

        // Exactly one list is stored and the other cleared, so a list of the opposite kind from an
        // earlier profile is not applied.
        if (controlType.equals(AccessListType.whitelist.name())) {
            String identifierWhitelist = IdentifierListParser.getWhitelist(payload).toString();
            ApplicationUsePolicy2.setApplicationUseIdentifierWhitelist(context, identifierWhitelist);
            ApplicationUsePolicy2.setApplicationUseIdentifierBlacklist(context, "");
        } else if (controlType.equals(AccessListType.blacklist.name())) {
            String identifierBlacklist = IdentifierListParser.getBlacklist(payload).toString();
            ApplicationUsePolicy2.setApplicationUseIdentifierWhitelist(context, "");
            ApplicationUsePolicy2.setApplicationUseIdentifierBlacklist(context, identifierBlacklist);
        }
        // resetUri reads this flag to decide whether to send the forced report.
        ApplicationUsePolicy2.setApplicationUseCheck(context, true);
        // Reports the list now that it is active; reset and resetUri send the forced report that
        // clears the check flag.
        PolicyReporter.sendAppUseStatus(context, false);
        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject payload) {
        reset();
    }

    @Override
    public void reset() {

        // Control will not be performed in the personal profile.
        // Control will not be performed in the Org-owned profile owner.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // Reverses executeEnabled: forced report, policy off, both lists, the type and the URI
            // emptied.
            PolicyReporter.sendAppUseStatus(context, true);
            ApplicationUsePolicy2.setApplicationUseEnabled(context, false);
            ApplicationUsePolicy2.setApplicationUseIdentifierWhitelist(context, "");
            ApplicationUsePolicy2.setApplicationUseIdentifierBlacklist(context, "");
            ApplicationUsePolicy2.setApplicationUseControlType(context, "");
            ApplicationUsePolicy2.setApplicationUseUri(context, "");
        }

    }

    @Override
    public void saveUri(String uri) {
        ApplicationUsePolicy2.setApplicationUseUri(context, uri);
    }

    @Override
    public void resetUri() {
        // Read with default false, so the forced report goes out only after executeEnabled has
        // run; the report itself clears the check flag.
        if(ApplicationUsePolicy2.getApplicationUseCheck(context, false)){
            PolicyReporter.sendAppUseStatus(context, true);
        }
        ApplicationUsePolicy2.setApplicationUseUri(context, "");
    }
}
