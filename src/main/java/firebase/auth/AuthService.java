/*
 * Binder interface for calls into the remote auth service, implemented by AuthServiceProxy, which
 * writes each call into a parcel. No method returns a value; the result arrives later on the
 * AuthCallbacks passed with the call.
 */
package firebase.auth;

import android.os.IInterface;

import authapi.AccountRequest;
import authapi.DeleteAccountRequest;
import authapi.FetchProvidersRequest;
import authapi.ProviderInfoRequest;
import authapi.RefreshTokenRequest;
import authapi.RevokeTokenRequest;
import authapi.SignInRequest;
import authapi.UpdatePasswordRequest;
import authapi.VerificationCodeRequest;
import authmodel.PhoneCodeData;
import authmodel.UserProfileData;

public interface AuthService extends IInterface {

  /**
   * The deprecated methods take bare strings or model objects and use transaction codes below 100
   * in AuthServiceProxy, while the request-object methods use codes above 100.
   */
  @Deprecated
  void getAccessToken(String token, AuthCallbacks callbacks);
  void refreshAccessToken(RefreshTokenRequest request, AuthCallbacks callbacks);
  void getProviderInfo(ProviderInfoRequest request, AuthCallbacks callbacks);
  void revokeToken(RevokeTokenRequest request, AuthCallbacks callbacks);
  void fetchProviders(FetchProvidersRequest request, AuthCallbacks callbacks);
  void updatePassword(UpdatePasswordRequest request, AuthCallbacks callbacks);
  void signInWithRequest(SignInRequest request, AuthCallbacks callbacks);
  void deleteAccount(DeleteAccountRequest request, AuthCallbacks callbacks);
  void sendVerificationCode(VerificationCodeRequest request, AuthCallbacks callbacks);

  @Deprecated
  void sendPhoneCode(PhoneCodeData phoneCode, AuthCallbacks callbacks);
  @Deprecated
  void updateProfile(UserProfileData profile, AuthCallbacks callbacks);
  @Deprecated
  void signUpNewUser(AccountRequest request, AuthCallbacks callbacks);
  @Deprecated
  void reauthenticate(String token, UserProfileData profile, AuthCallbacks callbacks);
  /**
   * The three strings are written in argument order and read back by position, so their order is
   * part of the contract.
   */
  @Deprecated
  void signInWithEmailLink(String first, String second, String third, AuthCallbacks callbacks);
  @Deprecated
  void verifyPassword(String first, String second, AuthCallbacks callbacks);
  @Deprecated
  void linkWithCredential(String token, AccountRequest request, AuthCallbacks callbacks);

}
