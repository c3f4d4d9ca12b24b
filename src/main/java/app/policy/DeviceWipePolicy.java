/*
 * Wipes either the whole device or the work profile through DevicePolicyManager, and also offers a
 * variant that runs on the profile owner service. Each local wipe returns early unless its
 * precondition holds: an active admin for a device wipe, a managed profile for a work profile
 * wipe. The work profile entry points all funnel into wipeWorkProfileWithFlags.
 */
package app.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.control.ServiceConnector;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.Logger;

import java.util.concurrent.atomic.AtomicReference;

public class DeviceWipePolicy {
    Context context;
    DevicePolicyManager devicePolicyManager;

    public DeviceWipePolicy(Context context) {
        this.context = context;
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Calls reportStatus on the service, then records true only if the control service client is
     * no longer connected.
     */
    private static void wipeDeviceRemote(AtomicReference<Boolean> result, IProfileOwnerService service) throws RemoteException {
        service.reportStatus();
        result.set(!ControlServiceClient.isConnected(SynerenApplication.AppStatus.getAppContext()));
    }

    /**
     * The AtomicReference lets the lambda hand its result back; it starts false, and that is what
     * is returned if wipeDeviceRemote never sets it.
     */
    public boolean wipeDeviceAndCheck(boolean force) throws BindServiceException {
        AtomicReference<Boolean> ret = new AtomicReference<>(Boolean.FALSE);
        ServiceConnector.getInstance().runOnProfileOwnerService(force, service -> wipeDeviceRemote(ret, service));
        return ret.get();
    }

    public void wipeDevice(int option){
        if (!DevicePolicyUtil.isAdminActive2(context)) {
            return;
        }
        Logger.info("execute wipe device.");
        // An organization-owned profile owner applies the wipe through the parent profile instance
        // of its admin component instead of its own manager.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            devicePolicyManager.getParentProfileInstance(DeviceAdminEventReceiver.getComponentName(context)).wipeData(option);
        } else {
            devicePolicyManager.wipeData(option);
        }
    }

    public void wipeWorkProfile(){
        wipeWorkProfileWithReason("");
    }



    public void wipeWorkProfileWithFlags(int flag, String reason){
        if (!DeviceOwnerUtil.isManagedProfile(context)) {
            return;
        }
        Logger.debug("execute wipe work profile. flags:" + flag + ", message:" + reason);
        // The reason overload is used only on Pie and later with a non-empty reason; otherwise
        // only the flags are passed, so wipeWorkProfile's empty reason always takes that path.
        if (DeviceCapabilities.isPieOrLater() && !TextUtils.isEmpty(reason)) {
            devicePolicyManager.wipeData(flag, reason);
        } else {
            devicePolicyManager.wipeData(flag);
        }
    }

    public void wipeWorkProfileWithReason(String reason){
        wipeWorkProfileWithFlags(0, reason);
    }




}
