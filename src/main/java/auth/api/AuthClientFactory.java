/*
 * Supplies the Api client builder whose b method turns connection arguments into a
 * FirebaseAuthServiceClient bound to an ApiKey.
 */
package auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * A Factory for Firebase Auth clients.
 *
 */
final class AuthClientFactory extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client b(Context context,
      Looper looper, ClientSettings clientSettings, Object options,
      o3.d_2 connectedListener,
      o3.h_2 connectionFailedListener) {
    // Options must be an ApiKey; any other non-null type throws ClassCastException here.
    ApiKey apiKey = (ApiKey) options;
    return new FirebaseAuthServiceClient(context, looper, clientSettings,
        apiKey, connectedListener, connectionFailedListener);
  }
}
