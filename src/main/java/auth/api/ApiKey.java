package auth.api;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

/**
 * An API Key used as the options of the Firebase Auth API.
 *
 */
public final class ApiKey extends AuthApiOptions {
  private final String key;

  ApiKey(String apiKey) {
    this.key = Preconditions.checkNotEmpty(apiKey, "A valid API key must be provided");
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ApiKey)) {
      return false;
    }
    ApiKey other = (ApiKey) obj;
    // Equality needs both the same key and the same enabled flag.
    return Objects.equal(this.key, other.key)
        && this.enabled == other.enabled;
  }

  @Override
  public final int hashCode() {
    // Consistent with equals: the key's hash plus 1 when disabled and 0 when enabled. For example,
    // a key hash of 10 gives 11 or 10.
    return Objects.hashCode(key) + (1 ^ (enabled ? 1 : 0));
  }

  /**
   * Returns the String key this ApiKey was built from.
   */
  public final String getKey() {
    return key;
  }

  @Override
  public final Object clone() {
    // Goes through ApiKeyBuilder, so only the key reaches the copy.
    return new ApiKeyBuilder(key).build();
  }
}
