/*
 * Token provider with no auth behind it: getToken returns an already completed task whose result
 * is null, and forceRefresh has no effect.
 */
package auth.token;

import com.google.firebase.firestore.util.Listener;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A NoOpTokenProvider provides no token and never reports a signed-in user.
 */
public class NoOpTokenProvider extends TokenProvider {
  @Override
  public Task getToken() {
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    source.setResult(null);
    return source.getTask();
  }

  @Override
  public void forceRefresh() {}

  @Override
  public void setChangeListener(Listener changeListener) {
    changeListener.onValue(AuthUser.NO_USER);
  }
}
