package auth.api;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Builder for API Key objects.
 */
public final class ApiKeyBuilder {
  private String apiKey;
  public ApiKeyBuilder(String key) {
    // Rejects a null or empty key early; the ApiKey constructor checks it again.
    this.apiKey = Preconditions.checkNotEmpty(key);
  }

  /**
   * Builds and returns the api key requested from this builder.
   */
  public final ApiKey build() {
    return new ApiKey(apiKey);
  }
}
