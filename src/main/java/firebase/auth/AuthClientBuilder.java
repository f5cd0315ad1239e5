/*
 * Builds the concrete auth client when the GoogleApi framework connects through
 * FirebaseAuthApi.API.
 */
package firebase.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;

final class AuthClientBuilder extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object settings,
      ConnectionCallbacks callbacks,
      OnConnectionFailedListener connectionFailedListener) {
    // The settings object is the ApiKeyOptions given to the GoogleApi, so any other options type
    // would fail this cast.
    return new AuthApiClientImpl(context, looper, clientSettings, (ApiKeyOptions) settings, callbacks, connectionFailedListener);
  }
}
