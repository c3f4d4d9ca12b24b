/*
 * Server-side base for binder services. The constructor registers this object under the given
 * descriptor. onTransact checks each incoming call, then hands it to onCustomTransact, which
 * subclasses override to handle their own codes.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceStub extends Binder implements IInterface {
   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes above 16777215 go to Binder's built-in handling first. Codes at or below it must
      // carry this interface's token, or enforceInterface rejects the call.
      if (code > 16777215) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      return this.onCustomTransact(code, data, reply, flags);
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      return false;
   }

   protected ServiceStub(String descriptor) {
      this.attachInterface(this, descriptor);
   }
}
