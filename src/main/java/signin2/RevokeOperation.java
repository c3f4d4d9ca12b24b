/*
 * Sends a revoke request through the connected SignInClient's service with a RevokeCallback that
 * later sets this operation's result.
 */
package signin2;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

import com.google.android.gms.common.api.Status;

final class RevokeOperation extends SignInApiOperation
{
  @Override
  protected final void doExecute(Api.AnyClient client) throws RemoteException
  {
    // The client is cast to SignInClient to reach its service and the options it built at
    // construction, which travel with the request.
    SignInClient newClient = (SignInClient)client;
    ((SignInService)newClient.getService()).revoke(new RevokeCallback(this), newClient.getOptions());
  }

  RevokeOperation(GoogleApiClient client)
  {
    super(client);
  }

  @Override
  protected final Result createFailedResult(Status status)
  {
    // A failed Status is itself a Result, so it is returned directly.
    return status;
  }
}
