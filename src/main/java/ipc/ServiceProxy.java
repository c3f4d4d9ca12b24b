/*
 * Client-side base for binder proxies. A subclass builds a request with newRequestParcel, writes
 * its arguments, then calls transactForReply. The request parcel is always recycled inside
 * transactForReply, so callers must not touch it afterwards; the returned reply is theirs to read
 * and recycle.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceProxy implements IInterface {
   private final String descriptor;
   private final IBinder binder;

   protected final Parcel newRequestParcel() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(descriptor);
      return data;
   }

   protected final Parcel transactForReply(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();
      try {
         binder.transact(code, data, reply, 0);
         // Rethrows any exception the remote side wrote into the reply, so the caller only reads
         // results from a successful call.
         reply.readException();
      } catch (RuntimeException e) {
         reply.recycle();
         throw e;
      } finally {
         data.recycle();
      }
      return reply;
   }

   protected ServiceProxy(IBinder remote, String descriptor) {
      binder = remote;
      this.descriptor = descriptor;
   }

   @Override
   public final IBinder asBinder() {
      return binder;
   }
}
