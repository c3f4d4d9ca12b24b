/*
 * Toggles the cross-profile copy-paste restriction through a call on the profile owner service:
 * restricting sends the restriction name to setPolicy, and lifting it sends the same name to
 * setAccountName.
 */
package app.policy;

import android.os.RemoteException;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import com.syneren.android.mdm.control.ServiceConnector;

public class CrossProfilePolicy {
    private static void applyCrossProfileCopyPaste(boolean restrict, IProfileOwnerService service) throws RemoteException {
        if (restrict) {
            service.setPolicy("no_cross_profile_copy_paste");
        } else {
            service.setAccountName("no_cross_profile_copy_paste");
        }
    }

    public void setCrossProfileCopyPaste(boolean restrict) throws BindServiceException {
        ServiceConnector.getInstance().runOnProfileOwnerService(true, service -> applyCrossProfileCopyPaste(restrict, service));
    }
}
