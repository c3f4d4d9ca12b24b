package auth.token;

import com.google.firebase.firestore.util.Logger;

import com.google.firebase.auth.GetTokenResult;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.tasks.Task;

/** Handles a token result and re-requests the token if the user changed in the meantime. */
final class TokenResultListener implements Continuation {

  private final FirebaseAuthCredentialsProvider provider;
  /**
   * The provider's tokenVersion at the moment the request began.
   */
  private final int version;

  private TokenResultListener(FirebaseAuthCredentialsProvider provider, int version) {
    this.provider = provider;
    this.version = version;
  }

  public static Continuation create(FirebaseAuthCredentialsProvider provider, int version) {
    return new TokenResultListener(provider, version);
  }

  @Override
  public Object then(Task tokenTask) {
    synchronized (provider) {
      // Checked under the provider lock; any auth state change in between bumps tokenVersion, so a
      // token from an earlier user is never returned.
      if (version != provider.tokenVersion) {
        // Token changed since the request started. Need to re-run the request.
        Logger.warn("FirebaseAuthCredentialsProvider", "getToken aborted due to token change");
        // Returns the task of a fresh request, which captures the new version.
        return provider.getToken();
      } else {
        if (tokenTask.isSuccessful()) {
          return Tasks.forResult(((GetTokenResult) tokenTask.getResult()).getToken());
        } else {
          // A failed fetch keeps its original exception.
          return Tasks.forException(tokenTask.getException());
        }
      }
    }
  }
}
