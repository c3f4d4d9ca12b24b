/*
 * Declares the two sign-in service calls, each sending a callback for the result together with the
 * GoogleSignInOptions to apply.
 */
package signin2;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public interface SignInService extends IInterface
{
    public abstract void signIn(SignInCallbacks callback, GoogleSignInOptions options) throws RemoteException;

    public abstract void revoke(SignInCallbacks callback, GoogleSignInOptions options) throws RemoteException;
}
