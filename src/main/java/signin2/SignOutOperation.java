package signin2;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class SignOutOperation extends SignInApiOperation
{
  @Override
  protected final void l(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException
  {
    // The cast reaches the bound service and the options. The request goes through signIn, which
    // the proxy sends as transaction 102.
    SignInClient newClient = (SignInClient)client;
    ((SignInService)newClient.C()).signIn(new SignOutCallback(this), newClient.getOptions());
  }

  SignOutOperation(com.google.android.gms.common.api.c_2 client)
  {
    super(client);
  }

  @Override
  protected final n3.e_2 d(Status status)
  {
    // A Status is itself a result, so it is returned as is.
    return status;
  }
}
