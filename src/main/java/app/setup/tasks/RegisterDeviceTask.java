/*
 * Registers the device for Android Enterprise once its GSF Android id is known. The worker thread
 * first obtains the id, either directly or, for a profile owner, from an asynchronous callback
 * that sets the shared done flag, sleeping a second per pass. It then picks an enrollment type
 * from the device's ownership state and calls the server only if the id is non-empty. On the main
 * thread the returned setup token is stored per management mode and sent to SetupCallback.
 */
package app.setup.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.analytics.ProvisioningManager;
import com.syneren.android.mdm.control.ControlServiceClient;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.ApiResponse;
import com.syneren.android.mdm.syneren.command.DeviceInformation;
import app.core.EnrollmentType;
import app.core.ManagementMode;
import app.core.OperationResult;
import app.deviceadmin.ManagerCallbackAdapter;
import java.util.concurrent.atomic.AtomicBoolean;
import kiosk.KioskController;
import results.DeviceRegistrationResult;
import setup.SetupCallback;
import app.util.DeviceOwnerUtil;
import app.util.DeviceRegistrar;
import app.util.Logger;

public class RegisterDeviceTask extends AsyncTask<Void, Void, ApiResponse> {
    private String androidId;
    private final SetupCallback callback;
    private final Context context;
    /**
     * Set from the profile-owner callback thread as well as this one; volatile so the waiting loop
     * sees it.
     */
    private volatile boolean done;
    private final ManagementMode profileType;
    private boolean updating;

    public RegisterDeviceTask(Context mContext, SetupCallback callback, ManagementMode type) {
        this.context = mContext;
        this.callback = callback;
        this.profileType = type;
        this.done = false;
    }

    protected ApiResponse registerInBackground(Void... p) {
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        // Each case except a profile owner whose update started sets done on the first pass, yet
        // the one-second sleep still runs once before the loop ends. While done stays false, the
        // next pass runs the switch again and repeats the update call.
        while (!this.done) {
            switch (this.profileType) {
                case managedDevice:
                    this.androidId = DeviceInformation.getGsfAndroidId(this.context);
                    atomicBoolean.set(hasAndroidId(this.androidId));
                    this.done = true;
                    break;
                case managedProfile:
                    if (ControlServiceClient.isProfileOwner(this.context)) {
                        // The profile owner reports the id asynchronously through the callback.
                        this.updating = DeviceInformation.updateProfileOwnerGsfAndroidId(this.context, new ManagerCallbackAdapter() {
                            @Override
                            public void onMessageReceived(String gsfAndroidId) {
                                RegisterDeviceTask.this.androidId = gsfAndroidId;
                                atomicBoolean.set(RegisterDeviceTask.this.hasAndroidId(RegisterDeviceTask.this.androidId));
                                RegisterDeviceTask.this.done = true;
                            }
                        });
                        // When the update does not start, the loop stops here; unless the callback
                        // already ran, atomicBoolean is still false and the android-id error is
                        // returned.
                        if (!this.updating) {
                            this.done = true;
                        }
                    } else {
                        this.androidId = DeviceInformation.getGsfAndroidId(this.context);
                        atomicBoolean.set(hasAndroidId(this.androidId));
                        this.done = true;
                    }
                    break;
                // Other modes never fetch an id, so atomicBoolean stays false and the task returns
                // the android-id error.
                default:
                    this.done = true;
                    break;
            }
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                Logger.error(e.getMessage());
                // An interrupted sleep ends the wait with whatever id has been obtained so far.
                break;
            }
        }
        // First match wins, so order matters: a device for which both isOrgOwnedProfileOwner and
        // isProfileOwner hold is reported as cope, not comp.
        EnrollmentType type;
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context)) {
            type = EnrollmentType.byod;
        } else if (DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            type = EnrollmentType.cope;
        } else if (ControlServiceClient.isProfileOwner(this.context)) {
            type = EnrollmentType.comp;
        } else if (KioskController.isDedicatedDevice(this.context)) {
            type = EnrollmentType.dedicated;
        } else {
            type = EnrollmentType.device_owner;
        }
        // Only a non-empty id reaches the server, sent with OperationResult.success.
        if (atomicBoolean.get()) {
            return new DeviceRegistrar(this.context).registerAeDevices(this.profileType, type, OperationResult.success, this.androidId);
        }
        // Without an id no request is sent; the response is built locally from the error string.
        String errorMessage = this.context.getString(R.string.register_status_error_android_id_failed);
        ApiResponse response = new ApiResponse(-1, true, errorMessage);
        return response;
    }

    protected void deliverResult(ApiResponse response) {
        // optString without a default gives an empty string when the field is missing, and that
        // empty string is then stored and passed on as the token.
        String deviceSetupToken = response.getJson().optString("ae_device_setup_token");
        if (!isCancelled() && this.callback != null) {
            ManagementMode managementMode = this.profileType;
            // The token goes to the device or profile slot depending on the mode; other modes
            // store nothing but still notify the callback.
            if (managementMode == ManagementMode.managedDevice) {
                ProvisioningManager.setDeviceSetupToken(deviceSetupToken);
            } else if (managementMode == ManagementMode.managedProfile) {
                ProvisioningManager.setProfileSetupToken(deviceSetupToken);
            }
            this.callback.onAndroidEnterpriseDevicesComplete(new DeviceRegistrationResult(deviceSetupToken, response.isOk(), response.getMessage()));
        }
    }

    private boolean hasAndroidId(String androidId) {
        return !TextUtils.isEmpty(androidId);
    }

    @Override
    protected ApiResponse doInBackground(Void... p) {
        return registerInBackground(p);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        deliverResult(response);
    }
}
