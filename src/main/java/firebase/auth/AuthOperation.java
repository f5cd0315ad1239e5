package firebase.auth;

import com.google.android.gms.common.api.internal.TaskApiCall;
import authapi.AuthUriResponse;
import authapi.CredentialResponse;
import authapi.MultiFactorResponse;
import authapi.ProviderDataResponse;
import authapi.SecondFactorResponse;
import authapi.UserResponse;
import authmodel.UserProfileData;

import com.google.android.gms.common.api.Status;

/**
 * One call to the remote auth service. Its callbacks store the service's response and run doExecute, or fail the
 * call's task with the Status the service sends.
 *
 * @param <R> the task's result
 * @param <C> the listener told of the response
 */
abstract class AuthOperation<R, C> {

  final AuthCallbacksStub callbacks = new OperationCallbacks();
  UserResponse tokenResponse;
  UserProfileData user;
  C responseListener;
  TaskResultHandler<R> resultHandler;
  boolean usesDeprecatedApi;
  boolean skipFeatureCheck;

  AuthOperation(int operationType) {
  }

  final void setResult(R result) {
    resultHandler.onResult(result, null);
  }

  public abstract void doExecute();

  public abstract String getOperationName();

  public abstract TaskApiCall<AuthApiClient, R> createApiMethod();

  private final class OperationCallbacks extends AuthCallbacksStub {

    @Override
    public void onUserResponse(UserResponse response) {
      tokenResponse = response;
      doExecute();
    }

    @Override
    public void onStatus(Status status) {
      resultHandler.onResult(null, status);
    }

    // An operation that gets a user response needs none of the other replies.
    @Override
    public void onProfileUpdated(UserProfileData updatedUserProfile) {
    }

    @Override
    public void onEmailSent(String email) {
    }

    @Override
    public void onMultiFactorResult(MultiFactorResponse result) {
    }

    @Override
    public void onAuthUriResponse(AuthUriResponse response) {
    }

    @Override
    public void onStatusAndUser(Status status, UserProfileData user) {
    }

    @Override
    public void onSecondFactorResponse(SecondFactorResponse response) {
    }

    @Override
    public void onCustomToken(String token) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onProviderData(ProviderDataResponse providerData) {
    }

    @Override
    public void onUserAndCredential(UserResponse userResponse, CredentialResponse credentialResponse) {
    }

    @Override
    public void onStringResult(String result) {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onCancelled() {
    }
  }
}
