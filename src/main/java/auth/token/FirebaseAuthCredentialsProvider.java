/*
 * Supplies auth tokens from an InternalAuthProvider and tracks the signed-in user. The constructor
 * registers an AuthStateListener, which updates currentUser and tokenVersion under this object's
 * lock. getToken records tokenVersion and passes it to TokenResultListener. That listener requests
 * the token again if the version changed before the result came back.
 */
package auth.token;

import com.google.firebase.firestore.util.Executors;
import com.google.firebase.firestore.util.Listener;

import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.internal.InternalAuthProvider;
import com.google.firebase.auth.internal.IdTokenListener;

public final class FirebaseAuthCredentialsProvider extends TokenProvider {

  private final InternalAuthProvider authClient;
  private final IdTokenListener authStateListener;

  // These fields are guarded by `synchronized(this)`.
  int tokenVersion;
  private boolean forceRefresh;
  AuthUser currentUser;
  Listener changeListener;

  public FirebaseAuthCredentialsProvider(InternalAuthProvider authClient) {
    this.authClient = authClient;
    authStateListener = AuthStateListener.create(this);

    // currentUser is set before the listener is registered, so a change arriving right after
    // registration replaces an already valid value.
    this.currentUser = getCurrentUser();
    this.tokenVersion = 0;
    this.authClient.addIdTokenListener(this.authStateListener);
  }

  /** Fetches the token, but will only return token from the current generation. */
  @Override
  public synchronized Task getToken() {
    // A forced refresh applies to one fetch only, because the flag is cleared as soon as it is
    // read.
    boolean fetchToken = forceRefresh;
    forceRefresh = false;
    Task result = this.authClient.getAccessToken(fetchToken);

    int requestTokenVersion = tokenVersion;

    return result.continueWith(
        Executors.BACKGROUND_EXECUTOR, TokenResultListener.create(this, requestTokenVersion));
  }

  @Override
  public synchronized void forceRefresh() {
    forceRefresh = true;
  }

  @Override
  public synchronized void setChangeListener(Listener changeListener) {
    this.changeListener = changeListener;
    // The new listener is called immediately with the current user while the lock is held; a null
    // listener throws here.
    changeListener.onValue(currentUser);
  }

  AuthUser getCurrentUser() {
    String uid = authClient.getUid();
    return uid != null ? new AuthUser(uid) : AuthUser.NO_USER;
  }
}
