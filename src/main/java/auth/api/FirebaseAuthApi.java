package auth.api;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * Provides access to the internal Firebase Auth service API.
 *
 */
public abstract class FirebaseAuthApi {
  /**
   * Created once per class load, so every client built from FIREBASE_AUTH_API shares this key and
   * builder.
   */
  private static final Api.ClientKey
      clientKey = new Api.ClientKey();

  private static final Api.AbstractClientBuilder
      clientBuilder = new AuthClientFactory();

  /**
   * The Api definition for the internal Firebase Auth service.
   */
  public static final Api FIREBASE_AUTH_API =
      new Api(
          "InternalFirebaseAuth.FIREBASE_AUTH_API", clientBuilder, clientKey);

  /**
   * Returns a new AuthCalls instance for the given API key.
   */
  public static AuthCalls newClient(Context context, ApiKey apiKey) {
    // Returns a new instance on every call; nothing is cached.
    return new AuthCalls(context, apiKey);
  }
}
