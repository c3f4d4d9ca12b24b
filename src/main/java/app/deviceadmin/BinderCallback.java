/*
 * Receives the converted service once bound; may throw RemoteException.
 */
package app.deviceadmin;

import android.os.RemoteException;

public interface BinderCallback {
    void invoke(Object service) throws RemoteException;
}
