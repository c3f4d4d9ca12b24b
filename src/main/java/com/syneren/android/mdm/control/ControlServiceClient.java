package com.syneren.android.mdm.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.service.IDeviceOwnerServiceCallback;
import com.syneren.android.mdm.service.IProfileOwnerService;
import com.syneren.android.mdm.service.ProfileOwnerServiceCallback;

import java.util.concurrent.atomic.AtomicReference;

import app.prefs.SharedPreferences2;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

/**
 * The COMP (device owner with a work profile) side of the app: whether the work area is set up and
 * reachable, a kept connection to the profile-owner service of the work profile, and the calls
 * that go through ServiceConnector.
 * <p>
 * Three facts answer all the checks:
 * <ul>
 * <li>COMP mode: this app is device owner and the initial profile asked for area division
 * (SharedPreferences2 "PROVISION_MANAGED_PROFILE", written by DeviceProfile).</li>
 * <li>Work profile: this app is device owner and DevicePolicyManager names a user it can bind
 * to, i.e. its own affiliated work profile exists.</li>
 * <li>Connected: the connection made by {@link #bind()} is up.</li>
 * </ul>
 */
public class ControlServiceClient {
    private static ControlServiceClient instance;

    private final Context context;

    /**
     * The profile-owner service while the kept connection is up, otherwise null.
     */
    private volatile IProfileOwnerService service;

    private ServiceConnection connection;

    private ControlServiceClient(Context context) {
        this.context = context;
    }

    public static synchronized ControlServiceClient getInstance() {
        if (instance == null) {
            instance = new ControlServiceClient(SynerenApplication.AppStatus.getAppContext());
        }
        return instance;
    }

    /**
     * Device owner set up for area division (a work profile beside the personal one).
     */
    public static boolean isCompMode(Context context) {
        return DeviceOwnerUtil.isDeviceOwnerApp2(context)
                && (Boolean) SharedPreferences2.getPreference(context, "PROVISION_MANAGED_PROFILE", Boolean.FALSE);
    }

    /**
     * Device owner with its own work profile that it can bind to.
     */
    public static boolean hasWorkProfile(Context context) {
        return DeviceOwnerUtil.isDeviceOwnerApp2(context) && ServiceConnector.getTargetUser(context) != null;
    }

    /**
     * The connection made by {@link #bind()} is up.
     */
    public static boolean isConnected(Context context) {
        return getInstance().service != null;
    }

    // Checks under the names their callers use.

    /** Same as {@link #isCompMode}. */
    public static boolean isCompManaged(Context context) {
        return isCompMode(context);
    }

    /** Same as {@link #isCompMode}. */
    public static boolean isControlEnabled(Context context) {
        return isCompMode(context);
    }

    /** Same as {@link #isCompMode}. */
    public static boolean isServiceAvailable(Context context) {
        return isCompMode(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isProfileOwner(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isProfileOwned(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isManagedMode(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isAvailable(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isRegistered(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isRebindTarget(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}: the work profile has to be removed before re-registering. */
    public static boolean isWipeRequired(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isWorkAreaEnabled(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isServiceBusy(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #hasWorkProfile}. */
    public static boolean isUpdateRequired(Context context) {
        return hasWorkProfile(context);
    }

    /** Same as {@link #isConnected}. */
    public static boolean isServiceConnected(Context context) {
        return isConnected(context);
    }

    /** Same as {@link #isConnected}. */
    public static boolean isServiceBound(Context context) {
        return isConnected(context);
    }

    /**
     * Binds the profile-owner service of the work profile and keeps the connection until the
     * service goes away. Does nothing while a connection is kept.
     */
    public synchronized void bind() throws BindServiceException {
        if (connection != null) {
            return;
        }
        if (!hasWorkProfile(context)) {
            throw new BindServiceException("No work profile service to bind to.");
        }
        UserHandle target = ServiceConnector.getTargetUser(context);
        Intent intent = new Intent(ServiceConnector.ACTION_PROFILE_OWNER_SERVICE).setPackage(context.getPackageName());
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IProfileOwnerService.Stub.asInterface(binder);
                Logger.debug("ControlServiceClient", "connected: " + name);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                Logger.debug("ControlServiceClient", "disconnected: " + name);
            }
        };
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean bound;
        try {
            bound = dpm.bindDeviceAdminServiceAsUser(DeviceAdminEventReceiver.getComponentName(context),
                    intent, conn, Context.BIND_AUTO_CREATE, target);
        } catch (SecurityException | IllegalArgumentException e) {
            throw new BindServiceException(e);
        }
        if (!bound) {
            throw new BindServiceException("Cannot bind " + intent + " in user " + target);
        }
        connection = conn;
    }

    /**
     * Whether usage access is granted in the work profile, read over the kept connection; null
     * while there is no connection or the call fails.
     */
    public Boolean getUsageStatsEnabled() {
        IProfileOwnerService current = service;
        if (current == null) {
            return null;
        }
        try {
            return current.isUsageStatsEnabled();
        } catch (RemoteException e) {
            Logger.error(e.getMessage());
            return null;
        }
    }

    /** Same as {@link #getUsageStatsEnabled()}. */
    public Boolean getWorkUsageStatsPermission() {
        return getUsageStatsEnabled();
    }

    /**
     * The callback gets onEnabledChanged whenever usage access changes in the work profile.
     */
    public void registerUsageStatsCallback(final ProfileOwnerServiceCallback callback) throws BindServiceException {
        ServiceConnector.getInstance().execute(false, s -> s.registerCallback(callback));
    }

    /**
     * Enables all system apps in the work profile; waits for the call.
     */
    public void enableAllSystemApps(Context context) throws BindServiceException {
        ServiceConnector.getInstance().execute(true, IProfileOwnerService::enableAllSystemApps);
    }

    /**
     * The work profile's installed applications as a JSON array string; waits for the call.
     */
    public String getWorkApplicationsInfo() throws BindServiceException {
        final AtomicReference<String> result = new AtomicReference<>();
        ServiceConnector.getInstance().execute(true, s -> result.set(s.getApplicationsInfo()));
        return result.get();
    }

    /**
     * From inside the work profile: registers the callback with the device-owner service, which
     * answers with onCompleted(password expiring).
     */
    public void queryCompliance(final IDeviceOwnerServiceCallback callback) throws BindServiceException {
        ServiceConnector.getInstance().runOnDeviceOwnerService(s -> s.registerCallback(callback));
    }

    /**
     * From inside the work profile: asks the device-owner service for the policy of the package,
     * which answers through the callback.
     */
    public void bindService(final String packageName, final IDeviceOwnerServiceCallback callback) throws BindServiceException {
        ServiceConnector.getInstance().runOnDeviceOwnerService(s -> s.bindCallback(packageName, callback));
    }
}
