package signin2;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.Iterator;

public final class SignInClient extends com.google.android.gms.common.internal.c_2
{
  private final GoogleSignInOptions options;

  public SignInClient(Context context, Looper looper, p3.c_2 clientSettings,
                      GoogleSignInOptions optionsArg,
                      com.google.android.gms.common.api.c_2.a_2 connectionCallbacks,
                      com.google.android.gms.common.api.c_2.b_2 connectionFailedListener)
  {
    super(context, looper, 91, clientSettings, connectionCallbacks, connectionFailedListener);
    GoogleSignInOptions.a_2 builder;
    // A null optionsArg starts from an empty builder; otherwise its settings are copied in.
    if (optionsArg != null)
      builder = new GoogleSignInOptions.a_2(optionsArg);
    else
      builder = new GoogleSignInOptions.a_2();

    builder.e(d4.a_2.a());

    // Adds every scope from clientSettings to the options.
    if (!clientSettings.d().isEmpty())
    {
      Iterator scopeIterator = clientSettings.d().iterator();
      while (scopeIterator.hasNext())
      {
        Scope currentScope = (Scope)scopeIterator.next();
        builder.d(currentScope);
      }
    }
    // Fixed at construction and sent with every sign-out and revoke request.
    options = builder.a();
  }

  @Override
  protected final IInterface s(IBinder binder)
  {
    IInterface result;

    // A null binder yields a null interface.
    if (binder == null)
      result = null;
    else {

    IInterface iface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
    // A service in the same process is used directly; a remote binder is wrapped in
    // SignInServiceProxy.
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
  protected final String D()
  {
    // Must match the descriptor used by SignInServiceProxy and the lookup in s.
    return "com.google.android.gms.auth.api.signin.internal.ISignInService";
  }

  @Override
  protected final String E()
  {
    return "com.google.android.gms.auth.api.signin.service.START";
  }

  @Override
  public final int h()
  {
    return 12451000;
  }

  public final GoogleSignInOptions getOptions()
  {
    return options;
  }

}
