/*
 * Refresh-token operation. createApiMethod builds the service call for the refresh token, and
 * doExecute completes the operation from the inherited tokenResponse and user, then publishes the
 * access token as the task result.
 */
package firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.common.api.internal.TaskApiCall;
import authapi.AuthFeatures;
import authapi.RefreshTokenRequest;
import authcore.TokenResultCallback;
import authcore.TokenResultFactory;
import authmodel.AccessTokenResult;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.Feature;

final class GetAccessTokenCall extends AuthOperation<AccessTokenResult, TokenResultCallback> {
  private final RefreshTokenRequest refreshRequest;

  public GetAccessTokenCall(String byRefreshToken){
    super(1);
    Preconditions.checkNotNull(byRefreshToken, "refresh token cannot be null");
    refreshRequest = new RefreshTokenRequest(byRefreshToken);
  }

  @Override
  public final void doExecute() {
    // A reply without its own refresh token keeps the one that was sent, so the listener gets that
    // token instead of an empty one.
    if (TextUtils.isEmpty(tokenResponse.getRefreshToken())) {
      tokenResponse.setRefreshToken(refreshRequest.getRefreshToken());
    }
    responseListener.onResponse(tokenResponse, user);
    setResult(TokenResultFactory.create(tokenResponse.getAccessToken()));
  }

  @Override
  public final String getOperationName() {
    return "getAccessToken";
  }

  @Override
  public final TaskApiCall<AuthApiClient, AccessTokenResult> createApiMethod() {
    return TaskApiCall.<AuthApiClient, AccessTokenResult>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(usesDeprecatedApi || skipFeatureCheck ? null : new Feature[]{AuthFeatures.ACCESS_TOKEN})
        .run((client, taskSource)->{
          resultHandler = new TaskResultHandler<>(this, taskSource);
          final AuthService service = client.getService();
          // The deprecated path sends only the token string under code 1, while the other path
          // sends the whole request under code 101.
          if (usesDeprecatedApi) {
            service.getAccessToken(refreshRequest.getRefreshToken(), callbacks);
          } else {
            service.refreshAccessToken(refreshRequest, callbacks);
          }
        }).build();
  }

}
