/*
 * Completes a SignOutOperation by handing it the Status delivered to onSignOutResult; every other
 * callback is rejected by the adapter.
 */
package signin2;

import com.google.android.gms.common.api.Status;

final class SignOutCallback extends SignInCallbackAdapter
{
  private final SignOutOperation operation;

  SignOutCallback(SignOutOperation operation)
  {
    this.operation = operation;
  }

  @Override
  public final void onSignOutResult(Status status)
  {
    operation.setResult(status);
  }
}
