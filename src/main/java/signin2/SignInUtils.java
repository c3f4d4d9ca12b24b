package signin2;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import java.util.Iterator;

public abstract class SignInUtils
{
  private static s3.a_2 log = new s3.a_2("GoogleSignInCommon");

  public static n3.b_2 signOut(com.google.android.gms.common.api.c_2 client, Context context, boolean fullDisconnect)
  {
    log.a("Signing out");
    // Local state is cleared before the remote call, so it is gone even if that call fails.
    clearLocalState(context);
    // With fullDisconnect, no sign-out request goes through the client.
    if (fullDisconnect)
      return n3.c_2.b(Status.k, client);

    return client.a(new SignOutOperation(client));
  }

  private static void clearLocalState(Context context)
  {
    GoogleSignInHolder.getInstance(context).clear();
    for (Iterator localIterator = com.google.android.gms.common.api.c_2.b().iterator(); localIterator.hasNext();)
      ((com.google.android.gms.common.api.c_2)localIterator.next()).e();
    com.google.android.gms.common.api.internal.c_2.a();
  }

  public static n3.b_2 revokeAccess(com.google.android.gms.common.api.c_2 client, Context context, boolean fullDisconnect)
  {
    log.a("Revoking access");
    // Must be read before clearLocalState, which clears GoogleSignInStore.
    String token = GoogleSignInStore.getInstance(context).getToken();
    clearLocalState(context);
    if (fullDisconnect)
      return TokenRevoker.revoke(token);

    return client.a(new RevokeOperation(client));
  }
}
