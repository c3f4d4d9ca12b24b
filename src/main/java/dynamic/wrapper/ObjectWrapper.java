/*
 * Declares a binder interface and an abstract stub whose asInterface turns an IBinder into an
 * ObjectWrapper: null gives null, a same-process object registered under the descriptor is
 * returned directly, and any other binder is wrapped in an ObjectWrapperProxy.
 */
package dynamic.wrapper;

import android.os.IBinder;
import android.os.IInterface;

import ipc.ServiceStub;

public interface ObjectWrapper extends IInterface {
    public abstract static class ObjectWrapperStub extends ServiceStub
            implements ObjectWrapper {
        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface yields an object only for a binder living in this process under
            // this descriptor; remote binders give null and fall through to the proxy.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(binder);
        }
    }

}
