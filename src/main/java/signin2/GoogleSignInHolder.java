/*
 * Keeps one process-wide holder of the default Google sign-in account and options, loaded from
 * Storage when first created. clear and saveAccount each update Storage and the in-memory copies
 * together in one step under the holder's lock.
 */
package signin2;

import com.google.android.gms.auth.api.signin.internal.Storage;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class GoogleSignInHolder
{
  private static GoogleSignInHolder instance;
  private GoogleSignInAccount account;
  private GoogleSignInOptions options;
  private Storage storage;


  private GoogleSignInHolder(Context applicationContext)
  {
    storage = Storage.getInstance(applicationContext);
    account = storage.getSavedDefaultGoogleSignInAccount();
    options = storage.getSavedDefaultGoogleSignInOptions();
  }

  public static synchronized GoogleSignInHolder getInstance(Context context)
  {
    // The application context is used so the singleton does not hold on to a shorter-lived context
    // such as an activity.
    return createInstance(context.getApplicationContext());
  }

  private static synchronized GoogleSignInHolder createInstance(Context applicationContext)
  {
    if (instance == null)
    {
      GoogleSignInHolder holder = new GoogleSignInHolder(applicationContext);
      instance = holder;
    }
    return instance;
  }

  public final synchronized void clear()
  {
    storage.clear();
    account = null;
    options = null;
  }

  public final synchronized void saveAccount(GoogleSignInOptions options, GoogleSignInAccount account)
  {
    storage.saveDefaultGoogleSignInAccount(account, options);
    this.account = account;
    this.options = options;
  }
}
