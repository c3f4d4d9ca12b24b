/*
 * Turns incoming binder transactions into SignInCallbacks calls: 101 delivers a sign-in account
 * and status, 102 a sign-out status, 103 a revoke status.
 */
package signin2;

import ipc.ServiceStub;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends ServiceStub implements SignInCallbacks
{
  public SignInCallbacksStub()
  {
    super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
  }

  @Override
  protected final boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags)
  {
    switch (code)
    {
    // An unknown code returns false without writing a reply.
    default:
      return false;
    case 101:
      // Arguments are read in order, account then status, so the sender must write them in that
      // order.
      onSignInResult(data.readTypedObject(GoogleSignInAccount.CREATOR),
                     data.readTypedObject(Status.CREATOR));
            break;
    case 102:
      onSignOutResult(data.readTypedObject(Status.CREATOR));
            break;
    case 103:
      onRevokeResult(data.readTypedObject(Status.CREATOR));
            break;
    }

    reply.writeNoException();
    return true;
  }
}
