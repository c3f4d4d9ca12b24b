/*
 * Decodes incoming binder transactions for the revocation service descriptor: code 1 calls
 * signOut, code 2 calls clearCredentials, and any other code yields false, leaving it unhandled
 * here.
 */
package signin2;

import ipc.ServiceStub;

import android.os.Parcel;

public abstract class RevocationServiceStub extends ServiceStub implements RevocationService
{
  public RevocationServiceStub()
  {
        super("com.google.android.gms.auth.api.signin.internal.IRevocationService");
  }

  @Override
  protected final boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags)
  {
    boolean result = false;
    switch (code)
    {
        default:
          break;
        case 1:
          signOut();
          result = true;
          break;
        case 2:
          clearCredentials();
          result = true;
          break;
    }


    return result;
  }
}
