/*
 * Callback interface for results from the remote auth service. AuthCallbacksStub implements it by
 * decoding each incoming binder transaction into one of these methods, and a subclass handles
 * them. Payloads range from user, credential and profile responses to plain strings or a Status,
 * while success, sign-out and cancellation carry no data.
 */
package firebase.auth;

import android.os.IInterface;

import authapi.AuthUriResponse;
import authapi.CredentialResponse;
import authapi.MultiFactorResponse;
import authapi.ProviderDataResponse;
import authapi.SecondFactorResponse;
import authapi.UserResponse;
import authmodel.UserProfileData;

import com.google.android.gms.common.api.Status;

public interface AuthCallbacks extends IInterface{

  void onUserResponse(UserResponse response);
  void onProfileUpdated(UserProfileData updatedUserProfile);
  void onEmailSent(String email);
  void onMultiFactorResult(MultiFactorResponse result);
  void onAuthUriResponse(AuthUriResponse response);
  void onStatusAndUser(Status status, UserProfileData user);
  void onSecondFactorResponse(SecondFactorResponse response);
  void onStatus(Status status);
  void onCustomToken(String token);
  void onSuccess();
  void onProviderData(ProviderDataResponse providerData);
  void onUserAndCredential(UserResponse userResponse, CredentialResponse credentialResponse);
  void onStringResult(String result);
  void onSignOut();
  void onCancelled();

}
