/*
 * Base class for the policy managers. It stores the context and looks up the DevicePolicyManager
 * and an admin component naming DeviceAdminEventReceiver, and subclasses pass that component to
 * policy calls.
 */
package app.policy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

public abstract class AdminBase {
    protected ComponentName adminComponent;

    protected Context context;

    protected DevicePolicyManager devicePolicyManager;

    public AdminBase(Context context) {
        this.context = context;
        devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this.context, DeviceAdminEventReceiver.class);
    }
}
