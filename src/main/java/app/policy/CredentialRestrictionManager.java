/*
 * Toggles the "no_config_credentials" restriction. It applies the restriction locally where this
 * app can do so, and otherwise forwards the request through the bound profile-owner service.
 */
package app.policy;

import android.content.Context;
import android.os.RemoteException;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import com.syneren.android.mdm.control.ServiceConnector;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

public class CredentialRestrictionManager {
    Context context;

    public CredentialRestrictionManager(Context context) {
        this.context = context;
    }

    public void setCredentialConfigDisabled(final boolean visible) throws BindServiceException {
        // Locally, true adds the user restriction and false clears it. On the remote path, a
        // BindServiceException from binding propagates to the caller.
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            if (visible) {
                DevicePolicyUtil.addUserRestriction(this.context, "no_config_credentials");
            } else {
                DevicePolicyUtil.clearUserRestriction(this.context, "no_config_credentials");
            }
        } else {
            ServiceConnector.getInstance().execute(
                    true,
                    iProfileOwnerService -> CredentialRestrictionManager.invokeCredentialRestriction(visible, iProfileOwnerService)
            );
        }
    }

    /**
     * Maps the flag to one of two service calls, each given the same restriction key.
     */
    private static void invokeCredentialRestriction(boolean visible, IProfileOwnerService iProfileOwnerService) throws RemoteException {
        if (visible) {
            iProfileOwnerService.setPolicy("no_config_credentials");
        } else {
            iProfileOwnerService.setAccountName("no_config_credentials");
        }
    }
}
