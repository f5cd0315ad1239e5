/*
 * Receives results from the remote auth service over binder and routes each transaction code to
 * one AuthCallbacks method, leaving the methods themselves to a subclass. Each case reads its
 * arguments from the incoming parcel in the order the sender wrote them. Nothing is written to the
 * reply parcel.
 */
package firebase.auth;

import android.os.Parcel;

import authapi.AuthUriResponse;
import authapi.BaseStub;
import authapi.CredentialResponse;
import authapi.MultiFactorResponse;
import authapi.ParcelHelper;
import authapi.ProviderDataResponse;
import authapi.SecondFactorResponse;
import authapi.UserResponse;
import authmodel.UserProfileData;

import com.google.android.gms.common.api.Status;

public abstract class AuthCallbacksStub extends BaseStub implements AuthCallbacks {

  public AuthCallbacksStub(){
    // Interface descriptor for the callback binder; it has to match the name the remote service
    // uses for this interface.
    super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
    switch (code){
      case 1:
        onUserResponse(ParcelHelper.createTypedObject(parcel, UserResponse.CREATOR));
        break;
      case 2:
        onUserAndCredential(
            ParcelHelper.createTypedObject(parcel, UserResponse.CREATOR),
            ParcelHelper.createTypedObject(parcel, CredentialResponse.CREATOR));
        break;
      case 3:
        onAuthUriResponse(ParcelHelper.createTypedObject(parcel, AuthUriResponse.CREATOR));
        break;
      case 4:
        onProviderData(ParcelHelper.createTypedObject(parcel, ProviderDataResponse.CREATOR));
        break;
      case 5:
        onStatus(ParcelHelper.createTypedObject(parcel, Status.CREATOR));
        break;
      case 6:
        onSuccess();
        break;
      case 7:
        onSignOut();
        break;
      case 8:
        // Codes 8, 9 and 11 each carry one string, so only the code decides which callback
        // receives it.
        onStringResult(parcel.readString());
        break;
      case 9:
        onCustomToken(parcel.readString());
        break;
      case 10:
        onProfileUpdated(ParcelHelper.createTypedObject(parcel, UserProfileData.CREATOR));
        break;
      case 11:
        onEmailSent(parcel.readString());
        break;
      case 12:
        onStatusAndUser(
            ParcelHelper.createTypedObject(parcel, Status.CREATOR),
            ParcelHelper.createTypedObject(parcel, UserProfileData.CREATOR));
        break;
      case 13:
        onCancelled();
        break;
      case 14:
        onMultiFactorResult(ParcelHelper.createTypedObject(parcel, MultiFactorResponse.CREATOR));
        break;
      case 15:
        onSecondFactorResponse(ParcelHelper.createTypedObject(parcel, SecondFactorResponse.CREATOR));
        break;
      default:
        // An unknown code returns false to report the transaction as unhandled, and every matched
        // code returns true.
        return false;
    }
    return true;
  }
}
