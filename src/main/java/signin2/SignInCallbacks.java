/*
 * Declares the three result callbacks the sign-in service reports to: a sign-in result with
 * account and status, and revoke and sign-out statuses.
 */
package signin2;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract interface SignInCallbacks extends IInterface
{
    public abstract void onSignInResult(GoogleSignInAccount account, Status status);

    public abstract void onRevokeResult(Status status);

    public abstract void onSignOutResult(Status status);
}
