// Stand-in for the binder proxy of com.google.android.gms.dynamic.IObjectWrapper, which
// play-services-basement keeps internal (no public class to point at). ObjectWrapper.ObjectWrapperStub
// wraps a binder from another process in it; IObjectWrapper declares no methods to forward.
package dynamic.wrapper;

import android.os.IBinder;

import ipc.ServiceProxy;

public class ObjectWrapperProxy extends ServiceProxy implements ObjectWrapper {

    ObjectWrapperProxy(IBinder remote) {
        super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
