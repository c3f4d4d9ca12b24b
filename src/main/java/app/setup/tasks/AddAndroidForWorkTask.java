/*
 * Adds the managed Google work account for the chosen management mode and reports whether it
 * succeeded. runInBackground starts addAccount once, then sleeps in one-second steps until a
 * ResultCallback fires markComplete, which stores the outcome and sets done. Results arrive on
 * other threads: from AddAccountListener, from AccountCallback after the bound profile-owner
 * service answers, or from the three-second polling executor. The executor is shared state:
 * startPolling creates it and stopPolling releases it, and the loop calls stopPolling again on
 * exit so no further poll is scheduled. deliverResult then passes the stored flag to
 * SetupCallback.
 */
package app.setup.tasks;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import app.policy.AccountRestrictionManager;
import com.syneren.android.mdm.control.ControlServiceClient;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;
import com.google.android.apps.work.dpcsupport.AddAccountListener;
import com.syneren.android.mdm.control.ServiceConnector;
import app.core.ManagementMode;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import results.AccountResult;
import setup.SetupCallback;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

public class AddAndroidForWorkTask extends AsyncTask<Void, Void, Boolean> {
    private final String accountName;
    private final SetupCallback callback;
    private final ManagementMode profileType;
    /**
     * Polling executor, non-null only between startPolling and stopPolling. stopPolling sets it
     * back to null, so a second stop does nothing.
     */
    private ScheduledExecutorService executor;
    /**
     * Written by markComplete on callback or executor threads and read by the loop in
     * runInBackground; volatile so the loop sees the change and exits.
     */
    private volatile boolean done;
    /**
     * Moves from BeforeStarting to Adding once the request has been sent, so addAccount runs only
     * once per task; markComplete sets Complete.
     */
    private TaskState state;
    final Context context;

    public AddAndroidForWorkTask(Context mContext, SetupCallback callback, ManagementMode type, String change) {
        this.context = mContext;
        this.callback = callback;
        this.profileType = type;
        this.accountName = change;
        this.done = false;
        this.state = TaskState.BeforeStarting;
    }

    /**
     * Every branch must end by calling resultCallback, or runInBackground keeps looping. A profile
     * owner requests the account through the bound service and also polls. The other
     * managed-profile and managed-device paths wait for AddAccountListener instead.
     */
    private void addAccount(String accountName, ManagementMode type, final ResultCallback resultCallback) {
        if (type == ManagementMode.managedDevice) {
            // This restriction manager blocks account modification before the add request is sent,
            // and the listener keeps it to sync account policy once the account is ready.
            final AccountRestrictionManager accountRestriction = new AccountRestrictionManager(this.context, AccountRestrictionManager.AccountType.ManagedDevice);
            accountRestriction.disallowAccountModification();
            DeviceOwnerUtil.addAndroidForWorkAccount(this.context, accountName, new AddAccountListener() {
                @Override
                public void onAccountReady(Account account, String nonComplianceDetailsJson) {
                    Logger.info("AddAndroidForWorkTask", "WorkAccountAddedCallback#onAccountReady");
                    Logger.info("AddAndroidForWorkTask", nonComplianceDetailsJson);
                    DeviceOwnerUtil.setProvisioningPlayAccountName(AddAndroidForWorkTask.this.context, account.name);
                    accountRestriction.syncAccountPolicy();
                    ResultCallback resultCallback2 = resultCallback;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(true);
                    }
                }

                @Override
                public void onFailure(AddAccountListener.AddAccountStatus addAccountStatus) {
                    Logger.info("AddAndroidForWorkTask", "WorkAccountAddedCallback#onFailure");
                    if (addAccountStatus != null && !TextUtils.isEmpty(addAccountStatus.toString())) {
                        Logger.info("AddAndroidForWorkTask", addAccountStatus.toString());
                    }
                    ResultCallback resultCallback2 = resultCallback;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(false);
                    }
                }
            });
        } else if (type == ManagementMode.managedProfile) {
            // For a profile owner the request goes through the bound profile-owner service, with
            // polling running alongside it; whichever of the two reports first sets done.
            if (ControlServiceClient.isProfileOwner(this.context)) {
                final Bundle bundle = new AccountRestrictionManager(this.context, AccountRestrictionManager.AccountType.ManagedProfile).toBundle();
                try {
                    // The connection callback forwards to requestAccount, whose AccountCallback
                    // reports the service's answer.
                    ServiceConnector.getInstance().connect(false, service -> requestAccount(bundle, accountName, resultCallback, service));
                } catch (BindServiceException e) {
                    Logger.error(e.getMessage());
                }
                // Polling starts even when binding throws, so checkAccount can still find the
                // account.
                startPolling(resultCallback);
            } else {
                final AccountRestrictionManager accountRestriction2 = new AccountRestrictionManager(this.context, AccountRestrictionManager.AccountType.ManagedProfile);
                accountRestriction2.disallowAccountModification();
                DeviceOwnerUtil.addAndroidForWorkAccount(this.context, accountName, new AddAccountListener() {
                    @Override
                    public void onAccountReady(Account account, String nonComplianceDetailsJson) {
                        Logger.info("AddAndroidForWorkTask", "[Work Profile] WorkAccountAddedCallback#onAccountReady");
                        Logger.info("AddAndroidForWorkTask", nonComplianceDetailsJson);
                        DeviceOwnerUtil.setProvisioningPlayAccountName(AddAndroidForWorkTask.this.context, account.name);
                        // The device path syncs account policy, while this profile path applies
                        // the account restrictions once the account exists.
                        accountRestriction2.applyAccountRestrictions();
                        ResultCallback resultCallback2 = resultCallback;
                        if (resultCallback2 != null) {
                            resultCallback2.onResult(true);
                        }
                        // No executor is started on this path, so stopPolling finds the field null
                        // and does nothing.
                        AddAndroidForWorkTask.this.stopPolling();
                    }

                    @Override
                    public void onFailure(AddAccountListener.AddAccountStatus addAccountStatus) {
                        Logger.info("AddAndroidForWorkTask", "[Work Profile] WorkAccountAddedCallback#onFailure");
                        if (addAccountStatus != null && !TextUtils.isEmpty(addAccountStatus.toString())) {
                            Logger.info("AddAndroidForWorkTask", addAccountStatus.toString());
                        }
                        ResultCallback resultCallback2 = resultCallback;
                        if (resultCallback2 != null) {
                            resultCallback2.onResult(false);
                        }
                        AddAndroidForWorkTask.this.stopPolling();
                    }
                });
            }
        } else {
            // Any other mode fails at once. The callback runs on this thread, so markComplete sets
            // done before the loop's first sleep.
            resultCallback.onResult(false);
        }
    }

    /**
     * Shared end point of every ResultCallback. It stores the outcome for runInBackground to
     * return and sets done last, so the loop never exits before the flag is stored.
     */
    private void markComplete(AtomicBoolean atomicBoolean, boolean value) {
        atomicBoolean.set(value);
        this.state = TaskState.Complete;
        this.done = true;
    }

    /**
     * One poll. A non-empty value from getDeviceId counts as the work account being available: it
     * reports true, records the default and Play account names and stops the executor. An empty or
     * null value only logs, leaving the next poll to retry.
     */
    private void checkAccount(ResultCallback resultCallback, IProfileOwnerService service) throws RemoteException {
        String id = service.getDeviceId();
        if (!TextUtils.isEmpty(id)) {
            Logger.info("[COMP] Google Work Account is available. name:" + id);
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
            DeviceOwnerUtil.setDefaultWorkAccountName(this.context);
            DeviceOwnerUtil.setWorkPlayAccountName(this.context, id);
            stopPolling();
            return;
        }
        Logger.info("[COMP] Google Work Account is not available.");
    }

    /**
     * Binds to the profile-owner service on each poll. A bind failure is logged, and the next
     * scheduled poll tries again.
     */
    private void pollAccount(ResultCallback resultCallback) {
        try {
            ServiceConnector connector = ServiceConnector.getInstance();
            connector.connect(false, service -> checkAccount(resultCallback, service));
        } catch (BindServiceException e) {
            Logger.error(e.getMessage());
        }
    }

    // Checks every 3 seconds whether the work account has become available in the profile.
    private void startPolling(final ResultCallback resultCallback) {
        ScheduledExecutorService newSingleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        this.executor = newSingleThreadScheduledExecutor;
        // The first check runs 3 s after the start, then at 6 s, 9 s and so on until stopPolling.
        newSingleThreadScheduledExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                AddAndroidForWorkTask.this.pollAccount(resultCallback);
            }
        }, 3L, 3L, TimeUnit.SECONDS);
    }

    /**
     * Can be called more than once: after the first shutdownNow the field is null and later calls
     * do nothing. shutdownNow also attempts to interrupt a poll in progress.
     */
    private void stopPolling() {
        ScheduledExecutorService scheduledExecutorService = this.executor;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            this.executor = null;
        }
    }

    /**
     * Runs on the AsyncTask worker thread and blocks until a result arrives. It ends only when
     * markComplete sets done or the sleep is interrupted.
     */
    protected Boolean runInBackground(Void... p) {
        Logger.debug("AddAndroidForWorkTask", "start doInBackground");
        // Holds the reported outcome and stays false until a callback reports success.
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        while (!this.done) {
            if (this.state == TaskState.BeforeStarting) {
                addAccount(this.accountName, this.profileType, new ResultCallback() {
                    @Override
                    public void onResult(boolean z) {
                        AddAndroidForWorkTask.this.markComplete(atomicBoolean, z);
                    }
                });
                // Set after the call, so later passes skip the request and only sleep.
                this.state = TaskState.Adding;
            }
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                Logger.error(e.getMessage());
                stopPolling();
                return atomicBoolean.get();
            }
        }
        // Stops polling here too, because a result delivered through AccountCallback leaves the
        // executor running.
        stopPolling();
        return atomicBoolean.get();
    }

    /**
     * Main-thread half, skipped when cancelled or without a SetupCallback; the message passed in
     * AccountResult is always empty.
     */
    protected void deliverResult(Boolean result) {
        Logger.debug("AddAndroidForWorkTask", "start onPostExecute");
        Logger.debug("AddAndroidForWorkTask", "result = " + result);
        if (!isCancelled()) {
            SetupCallback setupCallback = this.callback;
            if (setupCallback != null) {
                setupCallback.onAddAndroidForWorkComplete(new AccountResult(result, ""));
            }
        }
    }

    /**
     * The AccountCallback passes the service's answer back to the task's ResultCallback.
     */
    private void requestAccount(Bundle restrictions, String accountName, ResultCallback resultCallback, IProfileOwnerService service) throws RemoteException {
        service.sendCommand(restrictions, accountName, new AccountCallback(this, resultCallback));
    }

    @Override
    protected Boolean doInBackground(Void... p) {
        return runInBackground(p);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    /**
     * Single completion hook; every path in this class ends in it, and the implementation in
     * runInBackground forwards it to markComplete.
     */
    interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Tracks whether the account request has been sent.
     */
    private enum TaskState {
        BeforeStarting,
        Adding,
        Complete
    }
}
