package firebase.auth;

import android.content.Context;

import authcore.TokenResultCallback;
import authmodel.AccessTokenResult;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;

/**
 * The caller-facing auth client. Calls go to the dynamite client when its module exists, else to the bundled one.
 */
public final class AuthApiWrapper {

  final AuthClients<ApiKeyOptions> clients;

  @SuppressWarnings("unchecked")
  AuthApiWrapper(Context context, ApiKeyOptions options) {
    clients = (AuthClients<ApiKeyOptions>) new AuthClientLoader(options, context).call();
  }

  /**
   * Exchanges a refresh token for an access token. The listener gets the service's response before the task
   * completes.
   */
  public Task<AccessTokenResult> getAccessToken(String refreshToken, TokenResultCallback listener) {
    GetAccessTokenCall call = new GetAccessTokenCall(refreshToken);
    call.responseListener = listener;
    GoogleApi<ApiKeyOptions> client = clients.dynamiteClient != null ? clients.dynamiteClient : clients.bundledClient;
    return client.doRead(call.createApiMethod());
  }
}
