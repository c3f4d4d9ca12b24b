package com.syneren.android.mdm.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.UserHandle;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.service.IDeviceOwnerService;
import com.syneren.android.mdm.service.IProfileOwnerService;
import com.syneren.android.mdm.service.SynerenDeviceOwnerService;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.deviceadmin.BinderCallback;
import app.deviceadmin.BinderConverter;
import app.deviceadmin.DeviceAdminServiceBinder;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

/**
 * Runs one call on the profile-owner service of the COMP work profile (IProfileOwnerService, from
 * the device owner), or on the device-owner service (IDeviceOwnerService, from inside the work
 * profile). Each call binds through DevicePolicyManager.bindDeviceAdminServiceAsUser to the other
 * user, runs once the service is connected, and unbinds.
 * <p>
 * With wait set the caller blocks until the call has run; a RemoteException from the call, or no
 * connection within {@link #CONNECT_TIMEOUT_SECONDS}, is thrown as BindServiceException. Without
 * it the method returns once the bind has started and a failure of the call is only logged. In
 * both cases there being no user to bind to, or a refused bind, throws BindServiceException.
 */
public class ServiceConnector {
    /**
     * How long a waiting caller waits for the connection and the call.
     */
    public static final long CONNECT_TIMEOUT_SECONDS = 10;

    /**
     * Action (with this package) that names the profile-owner service in the work profile.
     */
    public static final String ACTION_PROFILE_OWNER_SERVICE = "com.syneren.android.mdm.service.IProfileOwnerService";

    private static ServiceConnector instance;

    /**
     * A call on the profile-owner service.
     */
    public interface ProfileOwnerCall {
        void run(IProfileOwnerService service) throws RemoteException;
    }

    /**
     * A call on the device-owner service.
     */
    public interface DeviceOwnerCall {
        void run(IDeviceOwnerService service) throws RemoteException;
    }

    private final Context context;

    private ServiceConnector(Context context) {
        this.context = context;
    }

    public static synchronized ServiceConnector getInstance() {
        if (instance == null) {
            instance = new ServiceConnector(SynerenApplication.AppStatus.getAppContext());
        }
        return instance;
    }

    /**
     * Runs the call on the profile-owner service of the work profile. Only the device owner with a
     * work profile beside it can do this.
     */
    public void execute(boolean wait, final ProfileOwnerCall call) throws BindServiceException {
        if (!ControlServiceClient.hasWorkProfile(context)) {
            throw new BindServiceException("No work profile service to bind to.");
        }
        Intent intent = new Intent(ACTION_PROFILE_OWNER_SERVICE).setPackage(context.getPackageName());
        bindAndRun(intent, wait, IProfileOwnerService.Stub::asInterface,
                service -> call.run((IProfileOwnerService) service));
    }

    /**
     * Same as {@link #execute(boolean, ProfileOwnerCall)}.
     */
    public void runOnProfileOwnerService(boolean wait, ProfileOwnerCall call) throws BindServiceException {
        execute(wait, call);
    }

    /**
     * Same as {@link #execute(boolean, ProfileOwnerCall)}.
     */
    public void runWithService(boolean wait, ProfileOwnerCall call) throws BindServiceException {
        execute(wait, call);
    }

    /**
     * Same as {@link #execute(boolean, ProfileOwnerCall)}.
     */
    public void connect(boolean wait, ProfileOwnerCall call) throws BindServiceException {
        execute(wait, call);
    }

    /**
     * Runs the call on the device-owner service (SynerenDeviceOwnerService) of the parent user,
     * from inside the managed profile. Does not wait.
     */
    public void runOnDeviceOwnerService(final DeviceOwnerCall call) throws BindServiceException {
        if (!DeviceOwnerUtil.isManagedProfile(context)) {
            throw new BindServiceException("Not running in a managed profile.");
        }
        Intent intent = new Intent().setComponent(new ComponentName(context, SynerenDeviceOwnerService.class));
        bindAndRun(intent, false, IDeviceOwnerService.IDeviceOwnerServiceStub::asInterface,
                service -> call.run((IDeviceOwnerService) service));
    }

    /**
     * The first user that this admin may bind to, or null when there is none (not managed, below
     * O, or no affiliated user).
     */
    static UserHandle getTargetUser(Context context) {
        List targets = DeviceOwnerUtil.getBindDeviceAdminTargetUsers2(context);
        if (targets == null || targets.isEmpty()) {
            return null;
        }
        return (UserHandle) targets.get(0);
    }

    private void bindAndRun(Intent intent, boolean wait, BinderConverter converter,
            final BinderCallback call) throws BindServiceException {
        UserHandle target = getTargetUser(context);
        if (target == null) {
            throw new BindServiceException("No user to bind the service in.");
        }
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<RemoteException> failure = new AtomicReference<>();
        DeviceAdminServiceBinder binder = new DeviceAdminServiceBinder(context, intent, converter, target);
        boolean started = binder.bindService(service -> {
            try {
                call.invoke(service);
            } catch (RemoteException e) {
                failure.set(e);
                throw e;
            } finally {
                done.countDown();
            }
        });
        if (!started) {
            throw new BindServiceException("Cannot bind " + intent + " in user " + target);
        }
        if (!wait) {
            return;
        }
        try {
            if (!done.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new BindServiceException("No connection to " + intent + " within "
                        + CONNECT_TIMEOUT_SECONDS + " s");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BindServiceException(e);
        }
        if (failure.get() != null) {
            Logger.error("ServiceConnector: call failed: " + failure.get());
            throw new BindServiceException(failure.get());
        }
    }
}
