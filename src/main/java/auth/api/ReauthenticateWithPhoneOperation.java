/*
 * Reauthenticates the current user with a phone credential as a Task-based API call. The
 * constructor builds a zzdu from the credential's I0(false) result and the tenant id;
 * buildApiRequest chooses the service method from the inherited linking flag, and onSuccess
 * reports the built user only when it matches the current one.
 */
package auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.p1_2;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

/**
 * The AuthCall for the reauthenticateWithPhoneCredentialWithData call.
 */
final class ReauthenticateWithPhoneOperation extends AuthCall {
  private final zzdu phoneRequest;

  public ReauthenticateWithPhoneOperation(
      PhoneAuthCredential credential, String tenantId) {
    super(2);

    Preconditions.checkNotNull(credential,
                "credential cannot be null");

    // The request is built from the object I0(false) returns, not from the caller's credential.
    PhoneAuthCredential phoneCredential = credential.I0(false);

    this.phoneRequest = new zzdu(phoneCredential, tenantId);
  }

  @Override
  public final TaskApiCall buildApiRequest() {
    return TaskApiCall
        .builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(linking || retry ? null : new Feature[] {p1_2.b})
        .b((client, taskSource) -> {
              resultHandler = new TaskResultHandler(this, (TaskCompletionSource) taskSource);
              // linking selects reauthenticateWithPhone with the request's E0() result; otherwise
              // the whole zzdu goes to signInWithPhoneNumber.
              if (linking) {
                ((AuthServiceProvider) client).getService().reauthenticateWithPhone(phoneRequest.E0(), authCallbacks);
              } else {
                ((AuthServiceProvider) client).getService().signInWithPhoneNumber(phoneRequest, authCallbacks);
              }
            })
        .build();
  }

  @Override
  public final void onSuccess() {
    zzp newUser = AuthCalls.buildFirebaseUser(auth, request);
    // On a match the listener gets key and the new user before the zzj result is delivered; on a
    // mismatch only the 17024 failure status is sent.
    if (currentUser.I0().equalsIgnoreCase(newUser.I0())) {
      ((t5.o_2) listener).a(key, newUser);
      deliverResult(new zzj(newUser));
    } else {
      // The reauthenticated user is not the current user.
      deliverFailure(new Status(17024));
    }
  }

  @Override
  public final String getName() {
    return "reauthenticateWithPhoneCredentialWithData";
  }
}
