// Stand-in for the connection-manager AIDL interface of the McAfee MDM SDK (vendor
// com.mcafee.mdm.connmgr.IMdmConnMgr, used by the app's mdm/ client under this name). No Maven
// artifact serves the SDK and its transaction codes are unknown, so this does not talk to the
// McAfee app. Its login step is a licence check and always refuses: there is no session token and
// no command binder is handed out.
package mdm.connmgr.ipc;

import android.os.IBinder;
import android.os.RemoteException;

public interface MdmConnMgr {
    /**
     * Hex session token that the licence key is encrypted with before login.
     */
    String getSessionToken() throws RemoteException;

    /**
     * Logs in with the encrypted licence key; the command binder, or null when refused.
     */
    IBinder getServiceBinder(String encryptedLicenseKey) throws RemoteException;

    abstract class Stub {
        /**
         * The connection manager reached through the bound binder; null for a null binder.
         */
        public static MdmConnMgr asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new Refusing();
        }
    }

    /**
     * Refuses the licence check.
     */
    class Refusing implements MdmConnMgr {
        @Override
        public String getSessionToken() throws RemoteException {
            throw new RemoteException("McAfee MDM SDK is not available: no session token");
        }

        @Override
        public IBinder getServiceBinder(String encryptedLicenseKey) {
            return null;
        }
    }
}
