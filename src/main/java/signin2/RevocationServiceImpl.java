/*
 * Serves revocation requests arriving over binder: both operations first require the calling UID
 * to belong to Google Play services, then either wipe the saved sign-in state or end the saved
 * session through a GoogleSignInClient.
 */
package signin2;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.util.UidVerifier;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class RevocationServiceImpl extends RevocationServiceStub
{
  private final Context context;

  public RevocationServiceImpl(Context context)
  {
    this.context = context;
  }

  /**
   * Checks that the caller is Google Play services.
   */
  private final void checkCallerIsGooglePlay()
  {
    // Binder.getCallingUid reflects the remote caller only while an incoming transaction is being
    // handled, so this check runs inside each entry point.
    if (!UidVerifier.isGooglePlayServicesUid(this.context, Binder.getCallingUid())) {
      int callingUid = Binder.getCallingUid();
      StringBuilder builder = new StringBuilder(52);
      builder.append("Calling UID ");
      builder.append(callingUid);
      builder.append(" is not Google Play services.");
      String defaultExceptionSet = builder.toString();
      throw new SecurityException(defaultExceptionSet);
    }
  }

  @Override
  public final void clearCredentials()
  {
    checkCallerIsGooglePlay();
    GoogleSignInHolder.getInstance(context).clear();
  }

  @Override
  public final void signOut()
  {
    checkCallerIsGooglePlay();
    Storage store = Storage.getInstance(context);
    GoogleSignInAccount account = store.getSavedDefaultGoogleSignInAccount();
    com.google.android.gms.auth.api.signin.GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;

    // With a saved account the saved options are used and access is revoked; without one the
    // default options are used and only a sign-out is requested.
    if (account != null) {
        options = store.getSavedDefaultGoogleSignInOptions();
    }

    GoogleSignInClient client =
            GoogleSignIn.getClient(context, options);
    if (account != null) {
        client.revokeAccess();
    } else {
        client.signOut();
    }
  }
}
