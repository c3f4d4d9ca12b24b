/*
 * Controls the restrictions on installing apps from unknown sources, either locally through
 * DevicePolicyUtil or through the profile owner service. Local calls handle the per-user
 * restriction and, on Q and later only, the global one; the service path sends the per-user name
 * to setPolicy to block and to setAccountName to unblock.
 */
package app.policy;

import android.content.Context;
import android.os.RemoteException;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import com.syneren.android.mdm.control.ServiceConnector;

import app.util.DeviceCapabilities;
import app.util.DevicePolicyUtil;

public class UnknownSourcesPolicy {
    Context context;

    public UnknownSourcesPolicy(Context context) {
        this.context = context;
    }

    private static void applyUnknownSourcesRemote(boolean toBlock, IProfileOwnerService service) throws RemoteException {
        if (toBlock) {
            service.setPolicy("no_install_unknown_sources");
        } else {
            service.setAccountName("no_install_unknown_sources");
        }
    }

    /**
     * The global name is used only on Q and later. Return values of clearUserRestriction are ignored.
     */
    public void allowUnknownSources() {
        DevicePolicyUtil.clearUserRestriction(context, "no_install_unknown_sources");
        if (DeviceCapabilities.isQOrLater()) {
            DevicePolicyUtil.clearUserRestriction(context, "no_install_unknown_sources_globally");
        }
    }

    public void setUnknownSourcesBlocked(boolean toBlock) {
        // True goes through addUserRestriction and false through clearUserRestriction. Results are ignored.
        if (toBlock) {
            DevicePolicyUtil.addUserRestriction(context, "no_install_unknown_sources");
        } else {
            DevicePolicyUtil.clearUserRestriction(context, "no_install_unknown_sources");
        }
    }

    /**
     * Does nothing below Q.
     */
    public void setUnknownSourcesBlockedGlobally(boolean toBlock) {
        if (DeviceCapabilities.isQOrLater()) {
            if (toBlock) {
                DevicePolicyUtil.addUserRestriction(context, "no_install_unknown_sources_globally");
            } else {
                DevicePolicyUtil.clearUserRestriction(context, "no_install_unknown_sources_globally");
            }
        }
    }

    /**
     * Adds the per-user restriction and, on Q and later, clears the global one, so afterwards the
     * per-user block is the one of the two in place.
     */
    public void blockUnknownSources() {
        DevicePolicyUtil.addUserRestriction(context, "no_install_unknown_sources");
        if (DeviceCapabilities.isQOrLater()) {
            DevicePolicyUtil.clearUserRestriction(context, "no_install_unknown_sources_globally");
        }
    }

    public void applyUnknownSourcesBlocked(boolean toBlock) throws BindServiceException {
        // Passes true to runOnProfileOwnerService; a bind failure surfaces as
        // BindServiceException.
        ServiceConnector.getInstance().runOnProfileOwnerService(true, service -> applyUnknownSourcesRemote(toBlock, service));
    }
}
