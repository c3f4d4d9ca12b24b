/*
 * Connects auth token changes to FirebaseAuthCredentialsProvider. On each change, under the
 * provider's lock, it reloads the current user, advances tokenVersion and passes the user to the
 * change listener, if one is set.
 */
package auth.token;

import com.google.firebase.internal.InternalTokenResult;

import com.google.firebase.auth.internal.IdTokenListener;

/** Listens for auth state changes to make sure we update our copy of the current user. */
final class AuthStateListener implements IdTokenListener {

  private final FirebaseAuthCredentialsProvider provider;

  private AuthStateListener(FirebaseAuthCredentialsProvider provider) {
    this.provider = provider;
  }

  public static IdTokenListener create(FirebaseAuthCredentialsProvider provider) {
    return new AuthStateListener(provider);
  }

  @Override
  public void onIdTokenChanged(InternalTokenResult authState) {
    synchronized (provider) {
      provider.currentUser = provider.getCurrentUser();
      // Raising the version makes any token request started before this change be reissued when
      // its result arrives.
      provider.tokenVersion++;
      if (provider.changeListener != null) {
        provider.changeListener.onValue(provider.currentUser);
      }
    }
  }
}
