/*
 * Forwards an account policy to the bound profile-owner service, which reports back through the
 * given callback.
 */
package app.policy;

import android.os.RemoteException;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;
import com.syneren.android.mdm.service.ProfileOwnerServiceCallback;

import com.syneren.android.mdm.control.ServiceConnector;

import java.util.List;

public class RemoteAccountPolicy {
    private static void invokeRemoteRestrictions(boolean hasBlocked, List blockedAccountTypes, List allowedAccountTypes, List accountTypes, ProfileOwnerServiceCallback cb, IProfileOwnerService iProfileOwnerService) throws RemoteException {
        iProfileOwnerService.setAppPolicy(hasBlocked, blockedAccountTypes, allowedAccountTypes, accountTypes, cb);
    }

    /**
     * The lists are passed on as given, untyped. A bind failure surfaces as BindServiceException,
     * while a RemoteException raised by the call is thrown from the lambda to ServiceConnector.
     */
    public void applyRemoteRestrictions(boolean hasBlocked, final List blockedAccountTypes, final List allowedAccountTypes, final List accountTypes, final ProfileOwnerServiceCallback cb) throws BindServiceException {
        ServiceConnector.getInstance().execute(
                false,
                iProfileOwnerService -> RemoteAccountPolicy.invokeRemoteRestrictions(hasBlocked, blockedAccountTypes, allowedAccountTypes, accountTypes, cb, iProfileOwnerService)
        );
    }
}
