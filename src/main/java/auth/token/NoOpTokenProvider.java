package auth.token;

import util.PlayEnvironmentChecker;

import tasks.Task;
import tasks.TaskCompletionSource;

/**
 * A NoOpTokenProvider provides no token and never reports a signed-in user.
 */
public class NoOpTokenProvider extends TokenProvider {
  /**
   * Resolves at once with a null token.
   */
  @Override
  public Task getToken() {
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    source.setResult(null);
    return source.getTask();
  }

  @Override
  public void forceRefresh() {}

  @Override
  public void setChangeListener(PlayEnvironmentChecker changeListener) {
    // Reports NO_USER once; the listener is not kept, so it is never called again.
    changeListener.onChange(AuthUser.NO_USER);
  }
}
