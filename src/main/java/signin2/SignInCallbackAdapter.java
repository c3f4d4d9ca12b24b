/*
 * Each callback throws UnsupportedOperationException unless overridden, so a result arriving on a
 * callback object that does not expect it fails instead of being ignored. When called from
 * SignInCallbacksStub the exception leaves onCustomTransact before the reply is written.
 */
package signin2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Base class for sign-in callbacks; subclasses override only the callbacks they respond to.
 */
public abstract class SignInCallbackAdapter extends SignInCallbacksStub {
    @Override
    public void onSignInResult(GoogleSignInAccount account, Status status)
    {
        UnsupportedOperationException exception = new UnsupportedOperationException();
        throw exception;
    }

    @Override
    public void onRevokeResult(Status status)
    {
        UnsupportedOperationException exception = new UnsupportedOperationException();
        throw exception;
    }

    @Override
    public void onSignOutResult(Status status)
    {
        UnsupportedOperationException exception = new UnsupportedOperationException();
        throw exception;
    }
}
