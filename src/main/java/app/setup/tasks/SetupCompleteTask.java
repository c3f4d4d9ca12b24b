/*
 * Finishes enrollment. On a managed device the worker thread first waits, checking once per
 * second, until ProvisioningManager reports the stage this ownership mode needs as done. While
 * waiting it restarts the worker service periodically and raises a one-time event after about two
 * minutes. It then calls removeDevice on the server and, only if that succeeds, runs completeSetup
 * to record setup as finished, apply restrictions, start services and schedule alarms. A cancelled
 * task returns null, which deliverResult ignores.
 */
package app.setup.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.analytics.ProvisioningManager;
import com.syneren.android.mdm.control.ControlServiceClient;
import com.syneren.android.mdm.syneren.ApiResponse;
import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.service.SynerenWorkerService;
import policy.PolicyDispatcher;
import app.prefs.SharedPreferences2;
import results.SetupCompleteResult;
import setup.SetupCallback;
import app.util.AppUtil;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.DeviceRegistrar;
import app.util.Logger;
import app.util.PolicyScheduler;
import app.util.PrefsHelper;

public class SetupCompleteTask extends AsyncTask<Void, Void, ApiResponse> {
    private final SetupCallback callback;
    private boolean complete;
    private final Context context;
    /**
     * Threshold in seconds for the next worker-service restart, raised by 30 after each restart.
     */
    private int restartInterval = 30;
    /**
     * Makes the two-minute event fire only once per task.
     */
    private boolean warned = false;

    public SetupCompleteTask(Context mContext, SetupCallback callback) {
        this.context = mContext;
        this.callback = callback;
        this.complete = false;
    }

    private void saveCallLogTime() {
        // Reads enable_date, falling back to the current time only if it was never stored.
        long enableDate = ((Long) SharedPreferences2.getPreference(this.context, "enable_date", Long.valueOf(System.currentTimeMillis()))).longValue();
        PrefsHelper.putLong(this.context, "call_logs_last_send_time", enableDate);
    }

    /**
     * Runs on the worker thread, and only after removeDevice has succeeded.
     */
    private void completeSetup() {
        ProvisioningManager.resetState();
        SharedPreferences2.putPreference(this.context, "setup_complete", true);
        String version = AppUtil.getVersionName(this.context);
        PrefsHelper.putString(this.context, "application_version_name", version);
        DeviceOwnerUtil.addDefaultUserRestrictions(this.context);
        DeviceOwnerUtil.addProfileUserRestrictions(this.context);
        this.context.startService(SynerenWorkerService.createReadyIntent(this.context));
        PolicyScheduler.scheduleCommandCheckAlarm(this.context, 10000L);
        PolicyScheduler.scheduleSendInfoAlarm(this.context, 10000L);
        // saveEnableDate must run before saveCallLogTime so that call_logs_last_send_time copies
        // the date just saved.
        saveEnableDate();
        saveCallLogTime();
        // The safe-boot policy defaults to true, so a device owner adds the factory-reset
        // restriction unless the policy is off.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(this.context) && PolicyDispatcher.getPolicyBoolean(this.context, "disallow_safe_boot", true)) {
            DevicePolicyUtil.addUserRestriction(this.context, "no_factory_reset");
        }
        if (DeviceOwnerUtil.isDeviceManaged(this.context)) {
            WorkSmartManager.getInstance().startWorkSmartService(this.context);
        }
    }

    public ApiResponse runInBackground(Void... p) {
        if (DeviceOwnerUtil.isDeviceManaged(this.context)) {
            // Wait once a second until provisioning is done, restarting the worker service every 30 more seconds.
            int interval = 0;
            while (!this.complete) {
                // With restartInterval starting at 30, restarts happen when interval is 31, 61, 91
                // and so on, since the check is strictly greater.
                if (interval > this.restartInterval) {
                    this.context.startService(SynerenWorkerService.createReadyIntent(this.context));
                    this.restartInterval += 30;
                }
                // interval counts completed passes, so the event fires on the pass where it is
                // 121, roughly two minutes in; onTaskEvent is called on this worker thread.
                if (interval > 120 && !this.warned) {
                    this.callback.onTaskEvent();
                    this.warned = true;
                }
                if (isCancelled()) {
                    return null;
                }
                boolean deviceComplete = ProvisioningManager.isDeviceComplete();
                boolean profileComplete = ProvisioningManager.isProfileComplete();
                boolean hasManagedApps = ((Boolean) SharedPreferences2.getPreference(this.context, "Personal_Apps_Managed", false)).booleanValue();
                // Completion rule by mode: a non-profile-owner managed profile waits for the
                // profile stage, and any other non-profile-owner waits for the device stage. A
                // profile owner with Personal_Apps_Managed waits for both stages, and any other
                // profile owner waits for the profile stage.
                if (!ControlServiceClient.isProfileOwner(this.context)) {
                    if (DeviceOwnerUtil.isManagedProfile(this.context)) {
                        if (profileComplete) {
                            this.complete = true;
                        }
                    } else if (deviceComplete) {
                        this.complete = true;
                    }
                } else if (hasManagedApps) {
                    if (deviceComplete && profileComplete) {
                        this.complete = true;
                    }
                } else if (profileComplete) {
                    this.complete = true;
                }
                interval++;
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    break;
                }
            }
        }
        // Checked again because the wait can end by break, and an unmanaged device skips the wait
        // entirely.
        if (isCancelled()) {
            return null;
        }
        DeviceRegistrar registrar = new DeviceRegistrar(this.context);
        ApiResponse response = registrar.removeDevice();
        // The local completion steps run only after the server call succeeds; a failed response is
        // still returned and reported.
        if (response.isOk()) {
            completeSetup();
        }
        return response;
    }

    private void saveEnableDate() {
        SharedPreferences2.putPreference(this.context, "enable_date", System.currentTimeMillis());
    }

    protected void deliverResult(ApiResponse response) {
        // The null returned on cancellation is skipped, so a cancelled task reports nothing.
        if (response != null) {
            this.callback.onRegisteredComplete(new SetupCompleteResult(response.isOk(), response.getMessage()));
        }
    }

    @Override
    protected ApiResponse doInBackground(Void... p) {
        return runInBackground(p);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        deliverResult(response);
    }
}
