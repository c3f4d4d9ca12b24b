package com.syneren.android.mdm.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import policy.LastKnownLocationPolicy;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.receiver.AccountReauthRequiredReceiver;
import com.syneren.android.mdm.receiver.ApplicationRestrictionsReceiver;
import com.syneren.android.mdm.receiver.NetworkBroadcastReceiver;

import geofence.MovingLocationCallback;

import monitor.AuthenticatorTypeLoader;

import app.util.ClassHolder;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.LocationProvider;
import app.util.Logger;
import app.util.PolicyScheduler;
import app.util.ServiceUtils;

/**
 * Long-running service that owns the uninstall and lock-app monitor threads, the broadcast
 * receivers, the accessibility listener and location updates; when it is destroyed or its task is
 * removed it schedules its own restart.
 */
public class SynerenService extends Service {
    /**
     * Set in the constructor, so the static helpers reach the live service; they do nothing while
     * it is null.
     */
    private static SynerenService instance;
    public static final ClassHolder LOG = new ClassHolder(com.syneren.android.mdm.service.SynerenService.class);
    private PolicyMonitorThread uninstallThread;
    private BlockMonitorThread lockAppThread;
    private NetworkBroadcastReceiver networkReceiver = null;
    private ApplicationRestrictionsReceiver restrictionsReceiver = null;
    private AccountReauthRequiredReceiver accountReauthReceiver = null;
    private AuthenticatorTypeLoader fusedLocationThread;
    private AccessibilityListener accessibilityListener;
    private MovingLocationCallback locationCallback;
    private LocationProvider locationTask;

    public SynerenService() {
        super();
        Logger.debug("create android SynerenService");
        instance = this;
    }

    protected static synchronized SynerenService getInstance() {
        return instance;
    }

    /**
     * restart=true replaces a running lock-app thread; false keeps an existing one.
     */
    public static void startLockApp(boolean restart) {
        SynerenService athis = SynerenService.getInstance();
        if (athis == null) {
            return;
        }
        athis.startLockAppThread(restart);
    }

    public static void stopLockApp() {
        SynerenService athis = SynerenService.getInstance();
        if (athis == null) {
            return;
        }
        athis.stopLockAppThread();
    }

    /**
     * requestStop only signals the old thread and does not wait for it, so the old and new threads
     * may briefly overlap.
     */
    private void startUninstallThread() {
        PolicyMonitorThread oldThread = uninstallThread;
        if (oldThread != null) {
            oldThread.requestStop();
            uninstallThread = null;
        }
        uninstallThread = new PolicyMonitorThread(this.getApplicationContext());
        uninstallThread.setName("UninstallThread");
        uninstallThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        Logger.debug("onBind");
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        Logger.debug("onCreate");
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        // Called once per service instance from onCreate, so each recreation starts a fresh
        // uninstall thread.
        startUninstallThread();
        DevicePolicyUtil.removeAdminIfNeeded(this);
        startLockAppThread(false);
        ServiceLauncher.startProcessWatchService(this);
        ServiceLauncher.startLocationService(this);
        ServiceLauncher.startInfoSendService(this);
        ServiceLauncher.sendDeviceInfo(this);
        Intent versionIntent = SynerenWorkerService.createReadyIntent(this.getApplicationContext());
        startService(versionIntent);
        PolicyScheduler.scheduleCommandCheckWithBackoff(this);
        PolicyScheduler.scheduleMonitoringAlarm(this);
        startService(SynerenCallLogsSendService.createResetIntent(this));

        startLocationTask();
        if (DeviceOwnerUtil.isDeviceOwnerApp2(this)) {
            WorkSmartManager.getInstance().refreshIfWaitingUpdate(this);
        }
        // Receivers are registered last; onDestroy unregisters only those whose fields are
        // non-null.
        startFusedLocationThread();
        registerNetworkReceiver();
        registerRestrictionsReceiver();
        registerFusedLocationReceiver();
        registerAccountReauthReceiver();
    }

    @Override
    public void onDestroy() {
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        Logger.debug("onDestroy");
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");

        BlockMonitorThread lockApp = lockAppThread;
        if (lockApp != null) {
            lockApp.requestStop();
            lockAppThread = null;
        }
        PolicyMonitorThread uninstall = uninstallThread;
        if (uninstall != null) {
            uninstall.requestStop();
            uninstallThread = null;
        }
        AuthenticatorTypeLoader thread = fusedLocationThread;
        if (thread != null) {
            thread.stop();
        }
        // Each receiver was registered on the application context, so it has to be unregistered on
        // that same context.
        if (networkReceiver != null) {
            getApplicationContext().unregisterReceiver(networkReceiver);
        }
        if (restrictionsReceiver != null) {
            getApplicationContext().unregisterReceiver(restrictionsReceiver);
        }

        // Assigned in its field initializer, so this field is never null here.
        if (fusedLocationReceiver != null) {
            getApplicationContext().unregisterReceiver(fusedLocationReceiver);
        }

        if (accountReauthReceiver != null) {
            getApplicationContext().unregisterReceiver(accountReauthReceiver);
        }

        stopLocationTask();
        removeAccessibilityListener();
        // Restart is scheduled after teardown, using the type held by LOG and
        // ServiceUtils.restartDelayMs.
        ServiceUtils.scheduleServiceRestart(this, new Intent(this, LOG.getType()), ServiceUtils.restartDelayMs);

        super.onDestroy();
    }

    /**
     * Every start request rechecks the lock-app thread without restarting it, and the guarded
     * listener is added at most once. START_STICKY asks the system to recreate the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        Logger.debug("onStart");
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        startLockAppThread(false);
        super.onStartCommand(intent, flags, startId);
        addAccessibilityListener();
        return START_STICKY;
    }

    /**
     * Swiping the app out of recents takes the same restart path as onDestroy.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        removeAccessibilityListener();
        ServiceUtils.scheduleServiceRestart(this, new Intent(this, LOG.getType()), ServiceUtils.restartDelayMs);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Does nothing on managed devices. Stops any running thread when no restricted-app profile is
     * set. Otherwise starts a thread if none exists, or replaces it when restart is true.
     */
    protected void startLockAppThread(boolean restart) {
        Context context = getApplicationContext();
        boolean isOwner = DeviceOwnerUtil.isDeviceManaged(context);
        if (isOwner) {
            return;
        }

        // 制限アプリなければ、アプリロック終了
        String packageName = AppRestrictionManager.getRestrictAppProfile(context);
        if (TextUtils.isEmpty(packageName)) {
            stopLockAppThread();
            return;
        }

        if (!restart && lockAppThread != null) {
            return;
        }

        if (restart) {
            BlockMonitorThread oldThread = lockAppThread;
            if (oldThread != null) {
                oldThread.requestStop();
                lockAppThread = null;
            }
        }
        lockAppThread = new BlockMonitorThread(context);
        lockAppThread.setName("LockAppThread");
        lockAppThread.start();
    }

    protected void stopLockAppThread() {
        BlockMonitorThread thread = lockAppThread;
        if (thread != null) {
            thread.requestStop();
            lockAppThread = null;
        }
    }

    private void registerAccountReauthReceiver() {
        accountReauthReceiver = new AccountReauthRequiredReceiver();
        IntentFilter filter = new IntentFilter("com.google.android.gms.auth.ACCOUNT_REAUTH_REQUIRED");
        getApplicationContext().registerReceiver(accountReauthReceiver, filter);
    }

    private void registerRestrictionsReceiver() {
        restrictionsReceiver = new ApplicationRestrictionsReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        getApplicationContext().registerReceiver(restrictionsReceiver, filter);
    }

    private void registerFusedLocationReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syneren.android.mdm.SYNEREN_REQUEST_FUSED_LOCATION");
        intentFilter.addAction("com.syneren.android.mdm.SYNEREN_REMOVE_FUSED_LOCATION");
        getApplicationContext().registerReceiver(fusedLocationReceiver, intentFilter);
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkBroadcastReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.ConnectivityManager.CONNECTIVITY_ACTION");
        intentFilter.addAction("android.net.conn.TETHER_STATE_CHANGED");
        getApplicationContext().registerReceiver(networkReceiver, intentFilter);
    }

    private void startFusedLocationThread() {
        fusedLocationThread = new AuthenticatorTypeLoader(this);
        fusedLocationThread.start();
    }

    /**
     * Safe to call repeatedly; it returns early once the listener has been removed.
     */
    private void removeAccessibilityListener() {
        if (accessibilityListener == null) {
            return;
        }
        AccessibilityManager accessibilityManager = SynerenApplication.AppStatus.getAccessibilityManager(getApplicationContext());
        accessibilityManager.removeAccessibilityStateChangeListener(accessibilityListener);
        accessibilityListener = null;
    }

    private void stopLocationTask() {
        LocationProvider task = locationTask;
        if (task == null) {
            return;
        }
        task.stopUpdates();
    }

    /**
     * Starts movement tracking only when location is enabled and the notice interval is 3. Returns
     * whether updates were started.
     */
    private boolean startLocationTask() {
        if (!LastKnownLocationPolicy.getLocationEnabled(this, false)) {
            return false;
        }
        final int interval = LastKnownLocationPolicy.getNoticeInterval(this, 1);
        if (interval != 3) {
            return false;
        }
        locationTask = new LocationProvider(this);
        locationCallback = new MovingLocationCallback(this);
        locationTask.setListener(locationCallback);
        // The move interval is in minutes, so 3 becomes 3 * 60 * 1000 = 180000 ms.
        final int intervalTimeMs = LastKnownLocationPolicy.getIntervalTimeMove(this, 3) * 60 * 1000;
        locationTask.startUpdates(1000L, intervalTimeMs);
        return true;
    }

    private void addAccessibilityListener() {
        if (accessibilityListener != null) {
            return;
        }
        accessibilityListener = new AccessibilityListener(getApplicationContext());
        AccessibilityManager accessibilityManager = SynerenApplication.AppStatus.getAccessibilityManager(getApplicationContext());
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityListener);
    }

    /**
     * The filter admits only these two actions; any other action is ignored.
     */
    private BroadcastReceiver fusedLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.syneren.android.mdm.SYNEREN_REQUEST_FUSED_LOCATION")) {
                startLocationTask();
            } else if (action.equals("com.syneren.android.mdm.SYNEREN_REMOVE_FUSED_LOCATION")) {
                stopLocationTask();
            }
        }
    };
}
