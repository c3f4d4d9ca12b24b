/*
 * Binds to a device-admin service running as a given user and converts the returned binder with
 * the supplied BinderConverter. It passes the result to a BinderCallback and then unbinds. Each
 * bindService call builds a new ServiceConnection, so every binding serves one callback. The two
 * constructors differ only in the target intent: one is built for a class in this app, the other
 * is supplied whole.
 */
package app.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

import app.util.Logger;

public class DeviceAdminServiceBinder {
    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final BinderConverter binderConverter;
    private final Intent serviceIntent;
    private final UserHandle userHandle;

    public DeviceAdminServiceBinder(final Context context, final Class serviceClass, final BinderConverter binderConverter, final UserHandle userHandle) {
        this.context = context;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.binderConverter = binderConverter;

        this.serviceIntent = new Intent(context, serviceClass);
        this.userHandle = userHandle;
    }

    /**
     * For a service named by an intent (action and package) rather than by its class.
     */
    public DeviceAdminServiceBinder(final Context context, final Intent serviceIntent, final BinderConverter binderConverter, final UserHandle userHandle) {
        this.context = context;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.binderConverter = binderConverter;

        this.serviceIntent = serviceIntent;
        this.userHandle = userHandle;
    }

    /**
     * Returns whether the system accepted the bind request; the callback runs later, on
     * connection. A SecurityException or IllegalArgumentException, for example when the user
     * cannot be bound, is logged and turns into false.
     */
    public boolean bindService(final BinderCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Object convertedService = binderConverter.convert(service);
                try {
                    callback.invoke(convertedService);
                } catch (RemoteException e) {
                    Logger.errorWithCause("BindDeviceAdminService:onServiceConnected error: ", e);
                } finally {
                    // The finally block unbinds even when the callback throws, so the binding
                    // never outlives a single call.
                    context.unbindService(this);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.error("BindDeviceAdminService" + "onServiceDisconnected() called");
                // Releases the binding instead of keeping it for a later reconnect.
                context.unbindService(this);
            }
        };
        try {
            // The admin receiver's component names the calling admin; BIND_AUTO_CREATE starts the
            // service if it is not running.
            return devicePolicyManager.bindDeviceAdminServiceAsUser(
                    DeviceAdminEventReceiver.getComponentName(context), serviceIntent, connection,
                    Context.BIND_AUTO_CREATE, userHandle);
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.errorWithCause("BindDeviceAdminService" + "Cannot bind to user " + userHandle, e);
        }
        return false;
    }
}
