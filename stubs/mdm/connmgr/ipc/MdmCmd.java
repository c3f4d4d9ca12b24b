// Stand-in for the command AIDL interface of the McAfee MDM SDK (used by the app's mdm/ client
// under this name). No Maven artifact serves the SDK. The command binder is only handed out by a
// successful login, and the stand-in MdmConnMgr always refuses the login, so there is never a
// command interface: Stub.asInterface gives null.
package mdm.connmgr.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface MdmCmd {
    void start() throws RemoteException;

    void shutdown() throws RemoteException;

    void stop() throws RemoteException;

    void setSchedule(int type, int dayOfWeek, int hour, int minute) throws RemoteException;

    void applySchedule(int type, int dayOfWeek, int hour, int minute) throws RemoteException;

    boolean isReady() throws RemoteException;

    Long getTimestamp() throws RemoteException;

    void setNetworkAccess(boolean enable) throws RemoteException;

    void setDataAccess(boolean enable) throws RemoteException;

    void setCellularAccess(boolean enable) throws RemoteException;

    List querySecurityLogs(String language, String country, String variant) throws RemoteException;

    void init() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isConnected() throws RemoteException;

    String getVersion() throws RemoteException;

    void refresh() throws RemoteException;

    void reload() throws RemoteException;

    void pause() throws RemoteException;

    String getStatus() throws RemoteException;

    boolean isLicensed() throws RemoteException;

    void registerCallback(MdmCallback callback) throws RemoteException;

    void unregisterCallback(MdmCallback callback) throws RemoteException;

    abstract class Stub {
        /**
         * No command binder exists without a login, which the stand-in refuses.
         */
        public static MdmCmd asInterface(IBinder binder) {
            return null;
        }
    }
}
