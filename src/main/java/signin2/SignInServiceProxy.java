/*
 * Marshals SignInService calls into binder transactions: each writes the callback binder and then
 * the options into a request parcel and sends it, signIn as code 102 and revoke as code 103.
 */
package signin2;

import ipc.ServiceProxy;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * @see SignInService
 */
public final class SignInServiceProxy extends ServiceProxy implements SignInService
{

  SignInServiceProxy(IBinder iBinder)
  {
    super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
  }

  @Override
  public final void signIn(SignInCallbacks callback, GoogleSignInOptions options) throws RemoteException
  {
    Parcel parcel = newRequestParcel();
    parcel.writeStrongInterface(callback);
    parcel.writeTypedObject(options, 0);

    // The reply parcel is recycled at once since neither call returns data.
    transactForReply(102, parcel).recycle();
  }

  @Override
  public final void revoke(SignInCallbacks callback, GoogleSignInOptions options) throws RemoteException
  {
    Parcel parcel = newRequestParcel();
    parcel.writeStrongInterface(callback);
    parcel.writeTypedObject(options, 0);

    transactForReply(103, parcel).recycle();
  }
}
