/*
 * Reauthenticates the current user with an email-link credential as a Task-based API call. The
 * credential is wrapped once in a zzds request; buildApiRequest routes it by the inherited linking
 * flag, and onSuccess accepts the resulting user only if it matches the current one.
 */
package auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.p1_2;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

/**
 * The AuthCall for the reauthenticateWithEmailLinkWithData call.
 *
 */
final class ReauthenticateWithEmailLinkOperation extends AuthCall {
  private final zzds emailRequest;

  public ReauthenticateWithEmailLinkOperation(EmailAuthCredential credential) {
    super(2);

    // A null credential is rejected here before zzds is built.
    Preconditions.checkNotNull(credential,
                 "credential cannot be null or empty");

    this.emailRequest = new zzds(credential);
  }

  @Override
  public final TaskApiCall buildApiRequest() {
    return TaskApiCall
        .builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(linking || retry ? null : new Feature[] {p1_2.b})
        .b((client, taskSource) -> {
              // A new TaskResultHandler ties this operation to the current attempt's task source
              // before the service call is made.
              resultHandler = new TaskResultHandler(this, (TaskCompletionSource) taskSource);
              // With linking set, the request's E0() result goes to signInWithEmailLink; otherwise
              // the zzds itself goes to reauthenticateWithEmailLink.
              if (linking) {
                ((AuthServiceProvider) client).getService().signInWithEmailLink(emailRequest.E0(), authCallbacks);
              } else {
                ((AuthServiceProvider) client).getService().reauthenticateWithEmailLink(emailRequest, authCallbacks);
              }
            })
        .build();
  }

  @Override
  public final void onSuccess() {
    zzp newUser = AuthCalls.buildFirebaseUser(auth, request);
    // Values from I0() are compared ignoring case, so ones differing only in letter case count as
    // the same user.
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
    return "reauthenticateWithEmailLinkWithData";
  }
}
