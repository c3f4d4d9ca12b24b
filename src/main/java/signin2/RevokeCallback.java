/*
 * Completes a RevokeOperation by handing it the Status delivered to onRevokeResult; the adapter
 * rejects every other callback.
 */
package signin2;

import com.google.android.gms.common.api.Status;

final class RevokeCallback extends SignInCallbackAdapter
{
  private final RevokeOperation operation;

  RevokeCallback(RevokeOperation operation)
  {
    this.operation = operation;
  }

  @Override
  public final void onRevokeResult(Status status)
  {
    operation.setResult(status);
  }
}
