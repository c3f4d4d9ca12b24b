/*
 * Reauthenticates the current user with a generic AuthCredential as a Task-based API call. The
 * constructor turns the credential and tenant id into a zzdm request; buildApiRequest picks the
 * service method from the inherited linking flag and installs a TaskResultHandler first; onSuccess
 * builds a user from the inherited auth and request fields and reports it only if it matches the
 * current user.
 */
package auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.p1_2;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

/**
 * The AuthCall for the reauthenticateWithCredentialWithData call.
 */
final class ReauthenticateWithCredentialOperation extends AuthCall {
  private final zzdm credentialRequest;

  public ReauthenticateWithCredentialOperation(
      AuthCredential credential, String tenantId) {
    super(2);

    // Checked before t5.c_2.a runs, so a null credential fails here with this message.
    Preconditions.checkNotNull(credential,
                 "credential cannot be null");

    // E0(false) is applied to the zzgc that t5.c_2.a builds from credential and tenant id, and
    // that result is what zzdm wraps.
    zzgc request = t5.c_2.a(credential, tenantId).E0(false);

    this.credentialRequest = new zzdm(request);
  }

  @Override
  public final TaskApiCall buildApiRequest() {
    // When linking or retry is set no required feature is listed; otherwise p1_2.b is required,
    // and missing features are not auto-resolved.
    return TaskApiCall
        .builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(linking || retry ? null : new Feature[] {p1_2.b})
        .b((client, taskSource) -> {
              // A fresh handler binds this attempt's task source before either service method
              // runs; linking sends the request's E0() result to refreshToken, otherwise the zzdm
              // goes to reauthenticateWithCredential.
              resultHandler = new TaskResultHandler(this, (TaskCompletionSource) taskSource);
              if (linking) {
                ((AuthServiceProvider) client)
                    .getService()
                    .refreshToken(credentialRequest.E0(), authCallbacks);
              } else {
                ((AuthServiceProvider) client)
                    .getService()
                    .reauthenticateWithCredential(credentialRequest, authCallbacks);
              }
            })
        .build();
  }

  @Override
  public final void onSuccess() {
    zzp newUser = AuthCalls.buildFirebaseUser(auth, request);
    // Identities compare through I0() ignoring case; only on a match is the listener given key and
    // the new user, then the user is wrapped in zzj and delivered.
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
    return "reauthenticateWithCredentialWithData";
  }
}
