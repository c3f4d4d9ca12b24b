package auth.token;

import com.google.firebase.firestore.util.Listener;

import com.google.android.gms.tasks.Task;

/**
 * A TokenProvider allows fetching a token and listening for changes of the current user.
 */
public abstract class TokenProvider {

  /**
   * Returns a task to be resolved with the current token.
   */
  public abstract Task getToken();

  /**
   * Unconditionally force a refresh of the token on the next fetch.
   */
  public abstract void forceRefresh();

  /**
   * Registers a listener that is called whenever the AuthUser changes. The listener also
   * receives the current user when it is registered.
   */
  public abstract void setChangeListener(Listener tPlayEnvironmentChecker);

}
