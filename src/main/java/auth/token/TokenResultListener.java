package auth.token;

import util.Logs;

import app.model.TokenData;

import tasks.Continuation;
import tasks.PlayTasks;
import tasks.Task;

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
  public Object onTokenResult(Task tokenTask) {
    synchronized (provider) {
      // Checked under the provider lock; any auth state change in between bumps tokenVersion, so a
      // token from an earlier user is never returned.
      if (version != provider.tokenVersion) {
        // Token changed since the request started. Need to re-run the request.
        Logs.warn("FirebaseAuthCredentialsProvider", "getToken aborted due to token change");
        // Returns the task of a fresh request, which captures the new version.
        return provider.getToken();
      } else {
        if (tokenTask.isSuccessful()) {
          return PlayTasks.forResult(((TokenData) tokenTask.getResult()).getToken());
        } else {
          // A failed fetch keeps its original exception.
          return PlayTasks.forException(tokenTask.getException());
        }
      }
    }
  }
}
