/*
 * Holds the API key passed as connection options and compares options by the key and the inherited
 * useDynamite flag. Copies are made by rebuilding through ApiKeyBuilder, so a copy keeps the key
 * but not the flag; AuthClientLoader sets the flag on each copy afterwards.
 */
package firebase.auth;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

public final class ApiKeyOptions extends BaseAuthOptions implements Api.ApiOptions.HasOptions {

  private final String apiKey;

  ApiKeyOptions(String apiKey) {
    this.apiKey = Preconditions.checkNotNull(apiKey, "A valid API key must be provided");
  }

  @Override
  public final Object clone() {
    return new ApiKeyBuilder(apiKey).build();
  }

  @Override
  public final BaseAuthOptions copy() {
    return (ApiKeyOptions) clone();
  }

  @Override
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    } else if (!(object instanceof ApiKeyOptions)) {
      return false;
    } else {
      ApiKeyOptions options = (ApiKeyOptions) object;
      return Objects.equal(this.apiKey, options.apiKey) && this.useDynamite == options.useDynamite;
    }
  }

  public final String getApiKey() {
    return apiKey;
  }

  @Override
  public final int hashCode() {
    // A true flag adds 0 and a false flag adds 1, so two options with the same key but different
    // flags get different hashes.
    return Objects.hashCode(this.apiKey) + (1 ^ (this.useDynamite ? 1 : 0));
  }
}
