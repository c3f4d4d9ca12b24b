/*
 * Reads and sets the keyguard disabled-features bitmask for the admin inherited from AdminBase.
 * applyKeyguardDisabledFeatures picks the path: personal-profile-only setups and
 * organization-owned profile owners set the mask locally, and every other setup forwards it to the
 * profile owner service's setMode.
 */
package app.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.RemoteException;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import com.syneren.android.mdm.control.ServiceConnector;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;

public class KeyguardPolicy2 extends AdminBase {
    private static void applyKeyguardDisabledFeaturesRemote(int options, IProfileOwnerService service) throws RemoteException {
        service.setMode(options);
    }

    public int getKeyguardDisabledFeatures() {
        return devicePolicyManager.getKeyguardDisabledFeatures(adminComponent);
    }

    public void setKeyguardDisabledFeatures2(int options, boolean inParent) {
        DevicePolicyManager manager = devicePolicyManager;
        // The parent instance is used only when all three hold: Nougat or later, running in a
        // managed profile, and inParent set; otherwise the mask goes to the caller's own manager.
        if (DeviceCapabilities.isNougatOrLater() && DeviceOwnerUtil.isManagedProfile(context) && inParent) {
            manager = manager.getParentProfileInstance(adminComponent);
        }
        manager.setKeyguardDisabledFeatures(adminComponent, options);
    }

    public void setKeyguardDisabledFeaturesLocal(int options) {
        setKeyguardDisabledFeatures2(options, false);
    }

    public void applyKeyguardDisabledFeatures(int options) throws BindServiceException {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            setKeyguardDisabledFeaturesLocal(options);
        } else {
            ServiceConnector.getInstance().runOnProfileOwnerService(false, service -> applyKeyguardDisabledFeaturesRemote(options, service));
        }
    }

    public KeyguardPolicy2(Context context) {
        super(context);
    }
}
