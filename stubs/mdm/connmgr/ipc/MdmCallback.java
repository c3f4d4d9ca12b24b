// Stand-in for the event-callback AIDL interface of the McAfee MDM SDK (used by the app's mdm/
// client under this name). No Maven artifact serves the SDK. The app implements it through Stub
// and registers it with MdmCmd.
package mdm.connmgr.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.mcafee.mdm.connmgr.InfectedItem;
import com.mcafee.mdm.connmgr.Threat;

public interface MdmCallback extends IInterface {
    void onError(int code, String extraInfo) throws RemoteException;

    void onInfected(InfectedItem infectedItem) throws RemoteException;

    void onThreat(Threat threat) throws RemoteException;

    abstract class Stub extends Binder implements MdmCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
