/*
 * Rejects an empty API key up front and turns it into a new ApiKeyOptions each time build is
 * called.
 */
package firebase.auth;

import com.google.android.gms.common.internal.Preconditions;

public final class ApiKeyBuilder {

  private String apiKey;

  public ApiKeyBuilder(String apiKey) {
    this.apiKey = Preconditions.checkNotEmpty(apiKey);
  }

  public final ApiKeyOptions build() {
    return new ApiKeyOptions(apiKey);
  }
}
