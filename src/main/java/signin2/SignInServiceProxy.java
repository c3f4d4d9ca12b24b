package signin2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * @see SignInService
 */
public final class SignInServiceProxy extends d4.d_2 implements SignInService
{

  SignInServiceProxy(IBinder iBinder)
  {
    super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
  }

  @Override
  public final void signIn(SignInCallbacks callback, GoogleSignInOptions options) throws RemoteException
  {
    // Writes the callback first and then the options; the receiving side must read them in the
    // same order.
    Parcel parcel = m();
    d4.e_2.b(parcel, callback);
    d4.e_2.c(parcel, options);

    B(102, parcel);
  }

  @Override
  public final void revoke(SignInCallbacks callback, GoogleSignInOptions options) throws RemoteException
  {
    Parcel parcel = m();
    d4.e_2.b(parcel, callback);
    d4.e_2.c(parcel, options);

    B(103, parcel);
  }
}
