package signin2;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class RevokeOperation extends SignInApiOperation
{
  @Override
  protected final void l(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException
  {
    // Sends revoke with this client's options; the answer comes back through RevokeCallback.
    SignInClient newClient = (SignInClient)client;
    ((SignInService)newClient.C()).revoke(new RevokeCallback(this), newClient.getOptions());
  }

  RevokeOperation(com.google.android.gms.common.api.c_2 client)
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
