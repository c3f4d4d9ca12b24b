package com.syneren.android.mdm.service;

import android.app.Service;
import android.app.admin.DeviceAdminService;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import app.prefs.SharedPreferences2;
import app.util.ClassHolder;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.LocationProvider;
import app.util.Logger;
import app.util.PolicyScheduler;
import app.util.ServiceUtils;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.receiver.AccountReauthRequiredReceiver;
import com.syneren.android.mdm.receiver.ApplicationRestrictionsReceiver;
import com.syneren.android.mdm.receiver.BlockUserLeaveReceiver;
import com.syneren.android.mdm.receiver.BluetoothEventReceiver;
import com.syneren.android.mdm.receiver.SynerenSendInfoReceiver;
import com.syneren.android.mdm.receiver.CommandCheckReceiver;
import com.syneren.android.mdm.receiver.DeviceTimeChangeReceiver;
import com.syneren.android.mdm.receiver.LocaleChangedReceiver;
import com.syneren.android.mdm.receiver.LocationStateReceiver;
import com.syneren.android.mdm.receiver.MmsManagerActivateReceiver;
import com.syneren.android.mdm.receiver.NetworkBroadcastReceiver;
import com.syneren.android.mdm.receiver.PackageUpdateReceiver;
import com.syneren.android.mdm.receiver.SdMountBroadcastReceiver;
import com.syneren.android.mdm.receiver.TetherStateChangedReceiver;
import com.syneren.android.mdm.receiver.UninstallApplicationReceiver;
import com.syneren.android.mdm.receiver.WifiBroadcastReceiver;

import geofence.MovingLocationCallback;

import monitor.AuthenticatorTypeLoader;
import monitor.LocationTracker;

import java.util.concurrent.Executors;

import policy.LastKnownLocationPolicy;

/**
 * Foreground device-admin service. It registers the runtime receivers, runs the lock-app and
 * uninstall monitor threads, and schedules its own restart when destroyed or when its task is
 * removed.
 */
public class SynerenDeviceAdminService extends DeviceAdminService {

    public static final ClassHolder LOG = new ClassHolder(SynerenDeviceAdminService.class);

    /**
     * Assigned in the constructor. Static callers such as requestLockApp reach the running service
     * through getInstance().
     */
    private static SynerenDeviceAdminService instance = null;
    private AuthenticatorTypeLoader deviceStateMonitor;

    private TetherStateChangedReceiver tetherStateReceiver = null;
    private WifiBroadcastReceiver wifiReceiver = null;
    private SdMountBroadcastReceiver sdMountReceiver = null;
    private PackageUpdateReceiver packageUpdateReceiver = null;
    private NetworkBroadcastReceiver networkReceiver = null;
    private MmsManagerActivateReceiver mmsManagerReceiver = null;
    private DeviceTimeChangeReceiver deviceTimeReceiver = null;
    private CommandCheckReceiver commandCheckReceiver = null;
    private SynerenSendInfoReceiver sendInfoReceiver = null;
    private BluetoothEventReceiver bluetoothReceiver = null;
    private BlockUserLeaveReceiver blockUserLeaveReceiver = null;
    private AccountReauthRequiredReceiver accountReauthReceiver = null;
    private LocaleChangedReceiver localeChangedReceiver = null;
    private ApplicationRestrictionsReceiver appRestrictionsReceiver = null;
    private BlockMonitorThread lockAppThread;
    private PolicyMonitorThread uninstallThread;

    /**
     * Replaced in the constructor by the ID from ServiceLauncher. It is used as the foreground
     * notification ID, so it must not be 0.
     */
    private int notificationId = -1;

    private LocationProvider fusedLocationManager;
    private LocationTracker locationTracker;

    private MovingLocationCallback deviceTimeHelper;
    private AccessibilityListener accessibilityListener;

    /**
     * Handles only the two in-app fused-location actions. Any other action is ignored.
     */
    private BroadcastReceiver fusedLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.syneren.android.mdm.SYNEREN_REQUEST_FUSED_LOCATION")) {
                requestFusedLocation();
            } else if (action.equals("com.syneren.android.mdm.SYNEREN_REMOVE_FUSED_LOCATION")) {
                stopFusedLocation();
            }
        }
    };
    /**
     * After boot, asks for fused location again. The request itself goes through the policy checks
     * in requestFusedLocation.
     */
    private BroadcastReceiver bootCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestFusedLocation();
        }
    };
    private LocationStateReceiver locationStateReceiver;
    private UninstallApplicationReceiver uninstallReceiver = null;


    public SynerenDeviceAdminService() {
        Logger.debug("create android SynerenDeviceAdminService");
        // Set before onCreate runs, so getInstance() can return a service whose receivers are not
        // registered yet.
        instance = this;
        notificationId = ServiceLauncher.getServiceId(SynerenDeviceAdminService.class.getSimpleName());
    }


    private void startDeviceStateMonitor() {
        deviceStateMonitor = new AuthenticatorTypeLoader(this);
        deviceStateMonitor.start();
    }

    private void registerTetherReceiver() {
        tetherStateReceiver = new TetherStateChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.TETHER_STATE_CHANGED");
        // Every receiver is registered on the application context. unregisterReceivers must use
        // that same context to remove them.
        getApplicationContext().registerReceiver(tetherStateReceiver, filter);
    }

    private void registerWifiReceiver() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getApplicationContext().registerReceiver(wifiReceiver, filter);
    }

    /**
     * Clearing the field lets registerAccessibilityListener add a listener again on the next
     * start.
     */
    private void unregisterAccessibilityListener() {
        if (accessibilityListener != null) {
            AccessibilityManager am = SynerenApplication.AppStatus.getAccessibilityManager(getApplicationContext());
            am.removeAccessibilityStateChangeListener(accessibilityListener);
            accessibilityListener = null;
        }
    }

    /**
     * Does nothing before onCreate has created the provider.
     */
    private void stopFusedLocation() {
        if (fusedLocationManager == null) {
            return;
        }
        fusedLocationManager.stopUpdates();
    }

    /**
     * Runs only when location policy is enabled and the notice interval is exactly 3. The default
     * of 1 means an unset interval never matches. The delayed work runs on its own executor so its
     * 3-second sleep does not block the caller, which is the main thread for broadcasts. Returns
     * true only when work was scheduled.
     */
    private boolean requestFusedLocation() {
        if (LastKnownLocationPolicy.getLocationEnabled(this, false)
                && LastKnownLocationPolicy.getNoticeInterval(this, 1) == 3) {
            Executors.newSingleThreadExecutor().execute(() -> requestFusedLocationDelayed());
            return true;
        }
        return false;
    }

    /**
     * The null guard keeps repeated onStartCommand calls from adding a second listener.
     */
    private void registerAccessibilityListener() {
        if (accessibilityListener == null) {
            accessibilityListener = new AccessibilityListener(getApplicationContext());
            AccessibilityManager am = SynerenApplication.AppStatus.getAccessibilityManager(getApplicationContext());
            am.addAccessibilityStateChangeListener(accessibilityListener);
        }
    }

    /**
     * Binds the control service only if control is enabled and setup_complete is true; a missing
     * preference counts as false. This runs on a background thread because it reads preferences
     * and binds. A bind failure is logged and not retried here.
     */
    private void startSetupCompleteCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ControlServiceClient.isControlEnabled(SynerenDeviceAdminService.this)) {
                    return;
                }

                boolean isSetupCompleted = (Boolean) SharedPreferences2.getPreference(SynerenDeviceAdminService.this,
                        "setup_complete",
                        Boolean.FALSE
                );
                if (isSetupCompleted) {
                    try {
                        ControlServiceClient.getInstance().bind();
                    } catch (BindServiceException e) {
                        Logger.error(e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Each null check skips receivers that were never created. The two inline receivers are
     * non-null from construction. The device state monitor and location tracker are also stopped
     * here.
     */
    private void unregisterReceivers() {
        if (wifiReceiver != null) {
            getApplicationContext().unregisterReceiver(wifiReceiver);
        }
        if (tetherStateReceiver != null) {
            getApplicationContext().unregisterReceiver(tetherStateReceiver);
        }
        if (sdMountReceiver != null) {
            getApplicationContext().unregisterReceiver(sdMountReceiver);
        }
        if (packageUpdateReceiver != null) {
            getApplicationContext().unregisterReceiver(packageUpdateReceiver);
        }
        if (networkReceiver != null) {
            getApplicationContext().unregisterReceiver(networkReceiver);
        }
        if (mmsManagerReceiver != null) {
            getApplicationContext().unregisterReceiver(mmsManagerReceiver);
        }
        if (deviceTimeReceiver != null) {
            getApplicationContext().unregisterReceiver(deviceTimeReceiver);
        }
        if (commandCheckReceiver != null) {
            getApplicationContext().unregisterReceiver(commandCheckReceiver);
        }
        if (sendInfoReceiver != null) {
            getApplicationContext().unregisterReceiver(sendInfoReceiver);
        }
        if (bluetoothReceiver != null) {
            getApplicationContext().unregisterReceiver(bluetoothReceiver);
        }
        if (blockUserLeaveReceiver != null) {
            getApplicationContext().unregisterReceiver(blockUserLeaveReceiver);
        }
        if (locationStateReceiver != null) {
            getApplicationContext().unregisterReceiver(locationStateReceiver);
        }
        if (fusedLocationReceiver != null) {
            getApplicationContext().unregisterReceiver(fusedLocationReceiver);
        }
        if (appRestrictionsReceiver != null) {
            getApplicationContext().unregisterReceiver(appRestrictionsReceiver);
        }
        if (accountReauthReceiver != null) {
            getApplicationContext().unregisterReceiver(accountReauthReceiver);
        }

        if (deviceStateMonitor != null) {
            deviceStateMonitor.stop();
        }

        if (locationTracker != null) {
            locationTracker.stop();
        }

        if (localeChangedReceiver != null) {
            getApplicationContext().unregisterReceiver(localeChangedReceiver);
        }
        if (uninstallReceiver != null) {
            getApplicationContext().unregisterReceiver(uninstallReceiver);
        }
        if (bootCompletedReceiver != null) {
            getApplicationContext().unregisterReceiver(bootCompletedReceiver);
        }
    }

    /**
     * Static entry point. It is a no-op while no service instance exists.
     */
    public static void requestLockApp(boolean restart) {
        SynerenDeviceAdminService admin = getInstance();
        if (admin == null) {
            return;
        }
        admin.startLockAppThread(restart);
    }

    /**
     * Stops any running thread before starting a new one, so this service keeps at most one
     * PolicyMonitorThread. Each onStartCommand replaces it.
     */
    private void startUninstallThread() {
        if (uninstallThread != null) {
            uninstallThread.requestStop();
            uninstallThread = null;
        }
        uninstallThread = new PolicyMonitorThread(getApplicationContext());
        uninstallThread.setName("UninstallThread");
        uninstallThread.start();
    }

    protected synchronized static SynerenDeviceAdminService getInstance() {
        return instance;
    }

    /**
     * Sleeps 3 s, then restarts updates. Updates are stopped before the listener is swapped so the
     * new listener starts from a clean state. An interrupt is only logged, and the restart still
     * happens.
     */
    private void requestFusedLocationDelayed() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        fusedLocationManager.stopUpdates();
        fusedLocationManager.setListener(deviceTimeHelper);
        // policy interval is in minutes
        int interval = LastKnownLocationPolicy.getIntervalTimeMove(this, 3) * 60 * 1000;
        fusedLocationManager.startUpdates(1000L, interval);
    }

    private void registerAccountReauthReceiver() {
        accountReauthReceiver = new AccountReauthRequiredReceiver();
        IntentFilter filter = new IntentFilter("com.google.android.gms.auth.ACCOUNT_REAUTH_REQUIRED");
        getApplicationContext().registerReceiver(accountReauthReceiver, filter);
    }

    private void registerAppRestrictionsReceiver() {
        appRestrictionsReceiver = new ApplicationRestrictionsReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED");
        getApplicationContext().registerReceiver(appRestrictionsReceiver, filter);
    }

    private void registerBlockUserLeaveReceiver() {
        blockUserLeaveReceiver = new BlockUserLeaveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.BLOCK_USER_LEAVE");
        getApplicationContext().registerReceiver(blockUserLeaveReceiver, filter);
    }

    private void registerBluetoothReceiver() {
        bluetoothReceiver = new BluetoothEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        getApplicationContext().registerReceiver(bluetoothReceiver, filter);
    }

    private void registerBootReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        getApplicationContext().registerReceiver(bootCompletedReceiver, filter);
    }

    /**
     * Plain receivers come first, then the state monitor and location tracking, then the rest.
     * unregisterReceivers undoes all of them.
     */
    private void registerReceivers() {
        registerWifiReceiver();
        registerTetherReceiver();
        registerSdMountReceiver();
        registerPackageUpdateReceiver();
        registerNetworkReceiver();
        registerMmsManagerReceiver();
        registerDeviceTimeReceiver();
        registerCommandCheckReceiver();
        registerSendInfoReceiver();
        registerBluetoothReceiver();
        registerBlockUserLeaveReceiver();
        registerLocationStateReceiver();

        startDeviceStateMonitor();
        startLocationTracking();

        registerFusedLocationReceiver();
        registerAppRestrictionsReceiver();
        registerLocaleReceiver();
        registerAccountReauthReceiver();
        registerUninstallReceiver();
        registerBootReceiver();
    }

    private void registerSendInfoReceiver() {
        sendInfoReceiver = new SynerenSendInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.SYNEREN_SEND_INFO");
        registerAppOnlyReceiver(sendInfoReceiver, filter);
    }

    private void registerCommandCheckReceiver() {
        commandCheckReceiver = new CommandCheckReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.COMMAND_CHECK");
        registerAppOnlyReceiver(commandCheckReceiver, filter);
    }

    private void registerDeviceTimeReceiver() {
        deviceTimeReceiver = new DeviceTimeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        getApplicationContext().registerReceiver(deviceTimeReceiver, filter);
    }


    private void registerFusedLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.SYNEREN_REQUEST_FUSED_LOCATION");
        filter.addAction("com.syneren.android.mdm.SYNEREN_REMOVE_FUSED_LOCATION");
        getApplicationContext().registerReceiver(fusedLocationReceiver, filter);
    }

    private void registerLocaleReceiver() {
        localeChangedReceiver = new LocaleChangedReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        getApplicationContext().registerReceiver(localeChangedReceiver, filter);
    }

    private void registerLocationStateReceiver() {
        locationStateReceiver = new LocationStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        getApplicationContext().registerReceiver(locationStateReceiver, filter);
    }

    private void registerMmsManagerReceiver() {
        mmsManagerReceiver = new MmsManagerActivateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.MMS_MANAGER_ACTIVATE");
        registerAppOnlyReceiver(mmsManagerReceiver, filter);
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // TETHER_STATE_CHANGED also reaches tetherStateReceiver, so both receivers handle tether
        // changes.
        filter.addAction("android.net.ConnectivityManager.CONNECTIVITY_ACTION");
        filter.addAction("android.net.conn.TETHER_STATE_CHANGED");
        getApplicationContext().registerReceiver(networkReceiver, filter);
    }

    private void registerPackageUpdateReceiver() {
        packageUpdateReceiver = new PackageUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // Package broadcasts carry a package: URI. Without this data scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        getApplicationContext().registerReceiver(packageUpdateReceiver, filter);
    }

    /**
     * Registers a receiver for an action that only this app sends, not exported where Android
     * offers the flag (API 33 and later).
     */
    private void registerAppOnlyReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    private void registerUninstallReceiver() {
        uninstallReceiver = new UninstallApplicationReceiver();
        IntentFilter filter = new IntentFilter("com.syneren.android.mdm.UNINSTALL_APPLICAITON");
        registerAppOnlyReceiver(uninstallReceiver, filter);
    }

    private void registerSdMountReceiver() {
        sdMountReceiver = new SdMountBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Android sends it with the mount point as a file: URI.
        filter.addDataScheme("file");
        getApplicationContext().registerReceiver(sdMountReceiver, filter);
    }

    private void startLocationTracking() {
        locationTracker = new LocationTracker(this);
        locationTracker.start(this);
    }

    protected void stopLockAppThread() {
        if (lockAppThread != null) {
            lockAppThread.requestStop();
            lockAppThread = null;
        }
    }

    /**
     * On a managed device this returns at once and leaves any existing thread running. An empty or
     * null profile stops the thread. With restart false, a running thread is kept; with restart
     * true, it is replaced.
     */
    protected void startLockAppThread(boolean restart) {
        Context context = getApplicationContext();
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            return;
        }
        String profile = AppRestrictionManager.getRestrictAppProfile(context);
        if (TextUtils.isEmpty(profile)) {
            stopLockAppThread();
            return;
        }
        if (!restart && lockAppThread != null) {
            return;
        }
        if (restart && lockAppThread != null) {
            lockAppThread.requestStop();
            lockAppThread = null;
        }
        lockAppThread = new BlockMonitorThread(context);
        lockAppThread.setName("LockAppThread");
        lockAppThread.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes into the foreground before any other setup.
        startForeground(notificationId, NotificationHelper.createForegroundNotification(this));

        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        Logger.debug("onCreate");
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");

        // Both are created before registerReceivers and requestFusedLocation, which use them.
        fusedLocationManager = new LocationProvider(this);
        deviceTimeHelper = new MovingLocationCallback(this);

        registerReceivers();
        DevicePolicyUtil.removeAdminIfNeeded(this);
        // restart=false keeps a thread that is already running.
        startLockAppThread(false);
        ServiceLauncher.startProcessWatchService(this);
        ServiceLauncher.startLocationService(this);
        ServiceLauncher.startInfoSendService(this);
        ServiceLauncher.sendDeviceInfo(this);

        startService(SynerenWorkerService.createReadyIntent(getApplicationContext()));
        PolicyScheduler.scheduleCommandCheckWithBackoff(this);
        PolicyScheduler.scheduleMonitoringAlarm(this);
        startService(SynerenCallLogsSendService.createResetIntent(this));
        requestFusedLocation();
        WorkSmartManager.getInstance().refreshIfWaitingUpdate(this);
        startSetupCompleteCheck();
    }

    @Override
    public void onDestroy() {
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        Logger.debug("onDestroy");
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");

        if (lockAppThread != null) {
            lockAppThread.requestStop();
            lockAppThread = null;
        }
        if (uninstallThread != null) {
            uninstallThread.requestStop();
            uninstallThread = null;
        }
        stopFusedLocation();
        unregisterAccessibilityListener();
        // Schedules a restart of the class held by LOG before teardown, so the service comes back
        // after being destroyed.
        ServiceUtils.scheduleServiceRestart(
                this,
                new Intent(this, LOG.getType()),
                ServiceUtils.restartDelayMs
        );
        // Receivers stay registered until after the base class teardown.
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");
        Logger.debug("onStart");
        Logger.debug("~~~~~~~~~~~~~~~~~~~~~~");

        // The lock-app thread is kept if it is running, while the uninstall thread is always
        // replaced.
        startLockAppThread(false);
        startUninstallThread();

        super.onStartCommand(intent, flags, startId);
        registerAccessibilityListener();
        // START_STICKY lets the system recreate the service after it is killed. In that case
        // intent may be null.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        unregisterAccessibilityListener();
        // Removing the task schedules the same restart as onDestroy.
        ServiceUtils.scheduleServiceRestart(
                this,
                new Intent(this, LOG.getType()),
                ServiceUtils.restartDelayMs
        );
        super.onTaskRemoved(rootIntent);
    }
}
