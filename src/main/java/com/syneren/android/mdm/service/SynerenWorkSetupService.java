package com.syneren.android.mdm.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import enterprise.SetupToken;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.ApiResponse;
import com.syneren.android.mdm.syneren.SynerenApiClient;
import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.syneren.command.DeviceInformation;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;
import com.syneren.android.mdm.control.BindServiceException;

import app.analytics.ProvisioningManager;
import app.core.EnrollmentType;
import app.core.ManagementMode;
import app.core.OperationResult;
import app.deviceadmin.ManagerCallbackAdapter;
import app.policy.AccountRestrictionManager;
import app.policy.DeviceWipePolicy;
import app.prefs.SharedPreferences2;
import app.util.DeviceOwnerUtil;
import app.util.DeviceRegistrar;
import app.util.Logger;

import com.syneren.android.mdm.control.ServiceConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work-profile setup. It gets a setup token, binds to the control service and sends the account
 * configuration; SetupCallback then continues with requestDeviceSetup or showSetupError.
 */
public class SynerenWorkSetupService extends IntentServiceBase {
    private volatile String gsfAndroidId = "";
    private volatile boolean idReceived = false;

    public SynerenWorkSetupService() {
        super(SynerenWorkSetupService.class.getSimpleName());
    }

    @Override
    protected void handleWork(Intent intent) {
        Logger.info(" --- Work Setup API ---");
        Logger.info(" --- Process Start ---");

        NotificationHelper.cancelRemovedWorkProfile(this);

        // After an earlier completed setup, WorkSmart retry flags are set before setup runs again.
        boolean setupComplete = (boolean) SharedPreferences2.getPreference(this, "setup_complete", false);
        if (setupComplete) {
            WorkSmartManager.getInstance().setRetryFlags(true);
        }

        ProvisioningManager.startBackgroundUpdate(this);
        SetupToken tokenObj = new SetupToken();
        String token = tokenObj.getSetupToken(this);
        // Without a token, setup goes straight to the error path, which wipes the device.
        if (!TextUtils.isEmpty(token)) {
            sendSetupRequest(token);
        } else {
            showSetupError();
        }
    }

    private void sendSetupRequest(final String token) {
        AccountRestrictionManager restrictions = new AccountRestrictionManager(getApplicationContext(), AccountRestrictionManager.AccountType.ManagedProfile);
        final Bundle accountConfig = restrictions.toBundle();
        try {
            // A bind failure is only logged, and no error is shown in that case.
            ServiceConnector.getInstance().connect(false, (callback) -> callSetupApi(accountConfig, token, callback));
        } catch (BindServiceException e) {
            Logger.error(e.getMessage());
        }
    }

    private void callSetupApi(Bundle config, final String token, IProfileOwnerService callback) throws RemoteException {
        SetupCallback cb = new SetupCallback(this);
        callback.sendCommand(config, token, cb);
    }

    /**
     * Blocks the calling thread. It requests the ID once, then polls every second. After 61 polls
     * it gives up with an empty ID, which leads to showSetupError.
     */
    final void requestDeviceSetup() {
        boolean requested = false;
        int seconds = 0;
        while (!idReceived) {
            if (!requested) {
                DeviceInformation.updateProfileOwnerGsfAndroidId(this, new ManagerCallbackAdapter() {
                    @Override
                    public void onMessageReceived(String packageName) {
                        gsfAndroidId = packageName;
                        idReceived = true;
                    }
                });
                requested = true;
            }
            try {
                Thread.sleep(1000); // 1秒カウントアップ
            } catch (Exception e) {
                Logger.error(e.getMessage());
                break;
            }
            // seconds reaches 61 on the 61st sleep, so the wait is about 61 s.
            if (++seconds > 60) {   // 60秒までは、1秒カウントアップ
                idReceived = true;
            }
        }

        // pushed is true only on HTTP 200. The profile token is stored on any status, but
        // completion is awaited only when pushed is true.
        boolean pushed = false;
        if (!TextUtils.isEmpty(gsfAndroidId)) {
            ProvisioningManager.resetState();
            final String account = DeviceOwnerUtil.getProvisioningAccountName(this);
            SynerenApiClient client = new SynerenApiClient(this);
            ApiResponse response = client.reportAccountAdded(account, ManagementMode.managedProfile, EnrollmentType.comp,
                    gsfAndroidId, OperationResult.success, "");
            if (response.getStatusCode() == 200) {
                pushed = true;
            }
            JSONObject obj = response.getJson();
            if (obj.has("ae_device_setup_token")) {
                try {
                    final String profileSetupToken = obj.getString("ae_device_setup_token");
                    ProvisioningManager.setProfileSetupToken(profileSetupToken);
                    if (pushed) {
                        waitAndCompleteSetup();
                    }
                } catch (JSONException e) {
                    Logger.error(e.getMessage());
                }
            }
        }
        if (!pushed) {
            showSetupError();
        }
    }

    /**
     * Polls once a second for up to about 181 s. When the profile is complete, it removes the
     * device registration and resets state. An interrupted sleep returns without showing an error.
     */
    private void waitAndCompleteSetup() {
        int seconds = 0;
        while (true) {
            if (ProvisioningManager.isProfileComplete()) {
                DeviceRegistrar task = new DeviceRegistrar(this);
                task.removeDevice();
                ProvisioningManager.resetState();
                return;
            }
            try {
                Thread.sleep(1000); // 1秒カウントアップ
            } catch (Exception e) {
                Logger.error(e.getMessage());
                return;
            }
            if (++seconds > 180) {   // 180秒まで待つ
                break;
            }
        }
        showSetupError();
    }

    /**
     * Shared failure path: it resets provisioning state, wipes the device, then shows the error
     * toast.
     */
    final void showSetupError() {
        ProvisioningManager.resetState();

        DeviceWipePolicy wipe = new DeviceWipePolicy(this);
        try {
            wipe.wipeDeviceAndCheck(false);
        } catch (BindServiceException e) {
            e.printStackTrace();
        }
        SynerenApplication.AppStatus.showToast(getString(R.string.create_work_area_error_dialog_message), false);
    }
}
