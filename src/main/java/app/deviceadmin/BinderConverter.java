/*
 * Turns a raw IBinder into the service object handed to callbacks.
 */
package app.deviceadmin;

import android.os.IBinder;

public interface BinderConverter {
    Object convert(IBinder binder);
}
