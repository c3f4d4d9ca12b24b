/*
 * Connects to the sign-in service and fixes the options every request uses. The constructor copies
 * the given options, or starts from empty ones, adds a fresh log session id and every scope the
 * client settings require; operations then fetch the service from createServiceInterface and pass
 * getOptions() with each call.
 */
package signin2;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import java.util.Iterator;

public final class SignInClient extends GmsClient
{
  private final GoogleSignInOptions options;

  public SignInClient(Context context, Looper looper, ClientSettings clientSettings,
                      GoogleSignInOptions optionsArg,
                      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                      GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
  {
    super(context, looper, 91, clientSettings, connectionCallbacks, connectionFailedListener);
    GoogleSignInOptions.Builder builder;
    // A null argument yields options built from an empty builder rather than an error.
    if (optionsArg != null)
      builder = new GoogleSignInOptions.Builder(optionsArg);
    else
      builder = new GoogleSignInOptions.Builder();

    builder.setLogSessionId(LogSessionIds.newId());

    // Required scopes are merged into the options so requests ask for every scope the client
    // settings need.
    if (!clientSettings.getRequiredScopes().isEmpty())
    {
      Iterator scopeIterator = clientSettings.getRequiredScopes().iterator();
      while (scopeIterator.hasNext())
      {
        Scope currentScope = (Scope)scopeIterator.next();
        builder.requestScopes(currentScope);
      }
    }
    options = builder.build();
  }

  @Override
  protected final IInterface createServiceInterface(IBinder binder)
  {
    IInterface result;

    if (binder == null)
      result = null;
    else {

    // A binder in this process that already implements SignInService is called directly; otherwise
    // it is wrapped in a SignInServiceProxy that marshals each call.
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
    if (iface instanceof SignInService)
      result = (SignInService)iface;
    else
    {
      SignInServiceProxy service = new SignInServiceProxy(binder);
      result = service;
    }
    }
    return result;
  }

  @Override
  protected final String getServiceDescriptor()
  {
    return "com.google.android.gms.auth.api.signin.internal.ISignInService";
  }

  @Override
  protected final String getStartServiceAction()
  {
    return "com.google.android.gms.auth.api.signin.service.START";
  }

  @Override
  public final int getMinApkVersion()
  {
    return 12451000;
  }

  public final GoogleSignInOptions getOptions()
  {
    return options;
  }

}
