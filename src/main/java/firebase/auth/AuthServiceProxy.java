/*
 * Client side of the auth service binder. Each method writes its arguments into a parcel from
 * obtainParcel, appends the callbacks binder last, and sends the parcel under a fixed transaction
 * code. The arguments and codes must match what the remote service reads, because the parcel holds
 * only positions, not field names. Results never come back through these methods; the service
 * answers later through the AuthCallbacks passed along, which AuthCallbacksStub decodes.
 */
package firebase.auth;

import android.os.IBinder;
import android.os.Parcel;

import authapi.AccountRequest;
import authapi.BaseProxy;
import authapi.DeleteAccountRequest;
import authapi.FetchProvidersRequest;
import authapi.ParcelHelper;
import authapi.ProviderInfoRequest;
import authapi.RefreshTokenRequest;
import authapi.RevokeTokenRequest;
import authapi.SignInRequest;
import authapi.UpdatePasswordRequest;
import authapi.VerificationCodeRequest;
import authmodel.PhoneCodeData;
import authmodel.UserProfileData;

public final class AuthServiceProxy extends BaseProxy implements AuthService {

  AuthServiceProxy(IBinder binder) {
    // Interface descriptor of the auth service that the binder belongs to.
    super(binder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
  }

  @Override
  public final void signInWithRequest(SignInRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    // The callbacks go in as a strong binder reference so the service can call back into this
    // process.
    ParcelHelper.writeStrongInterface(p, callbacks);
    // Code 108 is fixed for sign-in, and every method here uses its own distinct code.
    sendTransaction(108, p);
  }

  @Override
  public final void sendPhoneCode(PhoneCodeData phoneCode, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, phoneCode);
    ParcelHelper.writeStrongInterface(p, callbacks);
    // The codes do not follow declaration order, and a wrong code would send the parcel to a
    // different service method.
    sendTransaction(29, p);
  }

  @Override
  public final void updateProfile(UserProfileData profile, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, profile);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(23, p);
  }

  @Override
  public final void signUpNewUser(AccountRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(3, p);
  }

  @Override
  public final void reauthenticate(String token, UserProfileData profile, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    // Mixed payload: the string comes first, then the typed profile, then the callbacks, and the
    // service reads them in this order.
    p.writeString(token);
    ParcelHelper.writeTypedObject(p, profile);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(24, p);
  }

  @Override
  public final void signInWithEmailLink(String first, String second, String third, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    // The three strings are written in argument order, so swapping arguments silently swaps their
    // meaning on the service side.
    p.writeString(first);
    p.writeString(second);
    p.writeString(third);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(11, p);
  }

  @Override
  public final void fetchProviders(FetchProvidersRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(111, p);
  }

  @Override
  public final void verifyPassword(String first, String second, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    p.writeString(first);
    p.writeString(second);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(8, p);
  }

  @Override
  public final void linkWithCredential(String token, AccountRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    // Same layout as reauthenticate, with a string before one typed object, but sent under code
    // 12.
    p.writeString(token);
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(12, p);
  }

  @Override
  public final void deleteAccount(DeleteAccountRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(103, p);
  }

  @Override
  public final void getAccessToken(String token, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    p.writeString(token);
    ParcelHelper.writeStrongInterface(p, callbacks);
    // Code 1 is the deprecated token call that GetAccessTokenCall uses when usesDeprecatedApi is
    // set; code 101 below carries the same refresh token inside a RefreshTokenRequest.
    sendTransaction(1, p);
  }

  @Override
  public final void refreshAccessToken(RefreshTokenRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(101, p);
  }

  @Override
  public final void sendVerificationCode(VerificationCodeRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(124, p);
  }

  @Override
  public final void getProviderInfo(ProviderInfoRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(129, p);
  }

  @Override
  public final void revokeToken(RevokeTokenRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    sendTransaction(123, p);
  }

  @Override
  public final void updatePassword(UpdatePasswordRequest request, AuthCallbacks callbacks) {
    Parcel p = obtainParcel();
    ParcelHelper.writeTypedObject(p, request);
    ParcelHelper.writeStrongInterface(p, callbacks);
    // As with the other request-object calls, the payload is one typed request followed by the
    // callbacks.
    sendTransaction(112, p);
  }
}
