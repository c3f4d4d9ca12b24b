/*
 * Applies one boolean restriction either locally or through the bound profile-owner service,
 * depending on how the app manages the device.
 */
package app.policy;

import android.content.Context;
import android.os.RemoteException;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import com.syneren.android.mdm.control.ServiceConnector;

import app.util.DeviceOwnerUtil;

public class ConfigRestrictionManager {
    Context context;

    public ConfigRestrictionManager(Context context) {
        this.context = context;
    }

    private static void invokeConfigRestriction(boolean b, IProfileOwnerService iProfileOwnerService) throws RemoteException {
        iProfileOwnerService.setDebug(b);
    }

    public void setConfigRestriction(final boolean b) throws BindServiceException {
        // For a personal-profile-only setup or an organization-owned profile owner, the value goes
        // to setScreenCaptureDisabled2 here. Otherwise it is sent as setDebug on the service, and
        // a bind failure propagates to the caller.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DeviceOwnerUtil.setScreenCaptureDisabled2(context, b);
        } else {
            ServiceConnector.getInstance().execute(
                    true,
                    iProfileOwnerService -> ConfigRestrictionManager.invokeConfigRestriction(b, iProfileOwnerService)
            );
        }
    }
}
