/*
 * Runs the sign-out through the connected SignInClient's service, with a SignOutCallback that
 * later sets this operation's result.
 */
package signin2;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

import com.google.android.gms.common.api.Status;

final class SignOutOperation extends SignInApiOperation
{
  @Override
  protected final void doExecute(Api.AnyClient client) throws RemoteException
  {
    // The request goes through the service's signIn method, which SignInServiceProxy sends as
    // transaction 102.
    SignInClient newClient = (SignInClient)client;
    ((SignInService)newClient.getService()).signIn(new SignOutCallback(this), newClient.getOptions());
  }

  SignOutOperation(GoogleApiClient client)
  {
    super(client);
  }

  @Override
  protected final Result createFailedResult(Status status)
  {
    return status;
  }
}
