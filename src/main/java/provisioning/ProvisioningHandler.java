package provisioning;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.syneren.android.mdm.activity.InformationActivity;

import app.util.DeviceOwnerUtil;
import app.util.Logger;
import app.util.ProvisioningExtras2;

import java.util.Set;

/**
 * Finishes Android 12+ provisioning for the screens the system opens when it is done
 * (ADMIN_POLICY_COMPLIANCE and PROVISIONING_SUCCESSFUL): prepares this app as device owner or as
 * owner of the new work profile, and builds the intent that continues the setup.
 */
public class ProvisioningHandler {
    private final Activity activity;

    public ProvisioningHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Names the device owner admin, resets the support messages and records the apps installed
     * now as the default installed apps.
     */
    public boolean handleDeviceOwner(Intent intent) {
        Logger.debug("ProvisioningHandler", "handleDeviceOwner");
        DeviceOwnerUtil.setDeviceOwnerProfileName(activity);
        DeviceOwnerUtil.saveDefaultInstallApps(activity);
        return true;
    }

    /**
     * Adds the affiliation id the device owner put in the admin extras (area division), marks
     * the profile provisioning complete, then names and enables the work profile.
     */
    public boolean handleManagedProfile(Intent intent) {
        Logger.debug("ProvisioningHandler", "handleManagedProfile");
        String affiliationId = ProvisioningExtras2.getAffiliationId(intent);
        if (!TextUtils.isEmpty(affiliationId)) {
            Set<String> ids = DeviceOwnerUtil.getAffiliationIds2(activity);
            ids.add(affiliationId);
            DeviceOwnerUtil.setAffiliationIds2(activity, ids);
        }
        DeviceOwnerUtil.markProvisioningComplete(activity);
        DeviceOwnerUtil.setupManagedProfile(activity);
        DeviceOwnerUtil.resetSupportMessages(activity);
        return true;
    }

    /**
     * Opens the information screen, which continues the setup, and passes on the admin extras so
     * it can read the provisioning account.
     */
    public Intent createSuccessIntent(Intent intent) {
        Intent launch = new Intent(activity, InformationActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("is_profile_provisioning_complete", DeviceOwnerUtil.isManagedProfile(activity));
        PersistableBundle adminExtras = intent.getParcelableExtra(
                DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        if (adminExtras != null) {
            launch.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
        }
        return launch;
    }
}
