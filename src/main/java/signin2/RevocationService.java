/*
 * Declares the binder interface through which callers sign out or clear stored credentials.
 */
package signin2;

import android.os.IInterface;

public interface RevocationService extends IInterface
{

  void clearCredentials();

  void signOut();
}
