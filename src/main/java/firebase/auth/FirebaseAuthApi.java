/*
 * Declares the Api descriptor that ties ApiKeyOptions to AuthClientBuilder under one client key,
 * so GoogleApi instances built on API connect through AuthApiClientImpl. createClient just wraps a
 * context and options in AuthApiWrapper.
 */
package firebase.auth;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class FirebaseAuthApi {

  private static final Api.ClientKey<AuthApiClient> CLIENT_KEY = new Api.ClientKey<>();

  private static final Api.AbstractClientBuilder<AuthApiClient, ApiKeyOptions> CLIENT_BUILDER = new AuthClientBuilder();

  public static final Api<ApiKeyOptions> API = new Api<>(
      "InternalFirebaseAuth.FIREBASE_AUTH_API",
      CLIENT_BUILDER,
      CLIENT_KEY);

  public static AuthApiWrapper createClient(Context context, ApiKeyOptions options) {
    return new AuthApiWrapper(context, options);
  }
}
