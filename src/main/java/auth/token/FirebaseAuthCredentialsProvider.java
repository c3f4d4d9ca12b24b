package auth.token;

import util.AndroidVersion;
import util.PlayEnvironmentChecker;

import tasks.Task;

import authapi.AuthClient;
import authapi.AuthListener;

public final class FirebaseAuthCredentialsProvider extends TokenProvider {

  private final AuthClient authClient;
  private final AuthListener authStateListener;

  // These fields are guarded by `synchronized(this)`.
  int tokenVersion;
  private boolean forceRefresh;
  AuthUser currentUser;
  PlayEnvironmentChecker changeListener;

  public FirebaseAuthCredentialsProvider(AuthClient authClient) {
    this.authClient = authClient;
    authStateListener = AuthStateListener.create(this);

    // currentUser is set before the listener is added, so the first callback finds the provider
    // initialized.
    this.currentUser = getCurrentUser();
    this.tokenVersion = 0;
    this.authClient.addListener(this.authStateListener);
  }

  /** Fetches the token, but will only return token from the current generation. */
  @Override
  public synchronized Task getToken() {
    boolean fetchToken = forceRefresh;
    // The flag is consumed here, so forceRefresh affects only the next fetch.
    forceRefresh = false;
    Task result = this.authClient.getAccessToken(fetchToken);

    // Read while holding the lock; the continuation compares it with tokenVersion to detect a user
    // change.
    int requestTokenVersion = tokenVersion;

    return result.continueWith(
        AndroidVersion.BACKGROUND_EXECUTOR, TokenResultListener.create(this, requestTokenVersion));
  }

  @Override
  public synchronized void forceRefresh() {
    forceRefresh = true;
  }

  @Override
  public synchronized void setChangeListener(PlayEnvironmentChecker changeListener) {
    this.changeListener = changeListener;
    // Replaces any previous listener and calls it at once, under the lock, with the current user.
    changeListener.onChange(currentUser);
  }

  AuthUser getCurrentUser() {
    String uid = authClient.getCurrentToken();
    // A null from the client means signed out and maps to the shared NO_USER.
    return uid != null ? new AuthUser(uid) : AuthUser.NO_USER;
  }
}
