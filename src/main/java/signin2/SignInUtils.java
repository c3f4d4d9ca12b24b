/*
 * Signs out or revokes access: both clear the local sign-in state first, then either finish at
 * once under a full disconnect or execute a sign-in API operation through the given client.
 */
package signin2;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.logging.Logger;

import com.google.android.gms.common.api.Status;

import java.util.Iterator;

public abstract class SignInUtils
{
  private static Logger log = new Logger("GoogleSignInCommon");

  public static PendingResult signOut(GoogleApiClient client, Context context, boolean fullDisconnect)
  {
    log.v("Signing out");
    clearLocalState(context);
    // With fullDisconnect the service is not contacted and the returned result is already a
    // success.
    if (fullDisconnect)
      return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);

    return client.execute(new SignOutOperation(client));
  }

  private static void clearLocalState(Context context)
  {
    GoogleSignInHolder.getInstance(context).clear();
    // Every GoogleApiClient in the process is asked to sign out, not only the one passed in.
    for (Iterator localIterator = GoogleApiClient.getAllClients().iterator(); localIterator.hasNext();)
      ((GoogleApiClient)localIterator.next()).maybeSignOut();
    GoogleApiManager.reportSignOut();
  }

  public static PendingResult revokeAccess(GoogleApiClient client, Context context, boolean fullDisconnect)
  {
    log.v("Revoking access");
    // The refresh token is read before clearLocalState, which clears Storage through
    // GoogleSignInHolder.
    String token = Storage.getInstance(context).getSavedRefreshToken();
    clearLocalState(context);
    if (fullDisconnect)
      return TokenRevoker.revoke(token);

    return client.execute(new RevokeOperation(client));
  }
}
