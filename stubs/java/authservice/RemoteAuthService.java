// Stands in for the remote auth service in the Play services app (a sign-in service): it issues refresh tokens
// and answers token refreshes (transactions 101 and 1) through the caller's callbacks binder.
package authservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import authapi.BaseProxy;
import authapi.BaseStub;
import authapi.ParcelHelper;
import authapi.RefreshTokenRequest;
import authapi.UserResponse;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public final class RemoteAuthService extends BaseStub {

  private final Set<String> issuedRefreshTokens = new HashSet<>();
  private final SecureRandom random = new SecureRandom();

  public RemoteAuthService() {
    super("com.google.firebase.auth.api.internal.IFirebaseAuthService");
  }

  // Signs a user in: the refresh token the user's client exchanges for access tokens.
  public String issueRefreshToken() {
    String refreshToken = newToken();
    issuedRefreshTokens.add(refreshToken);
    return refreshToken;
  }

  @Override
  protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    String refreshToken;
    if (code == 101) {
      refreshToken = ParcelHelper.createTypedObject(data, RefreshTokenRequest.CREATOR).getRefreshToken();
    } else if (code == 1) {
      refreshToken = data.readString();
    } else {
      return false;
    }
    Callbacks callbacks = new Callbacks(data.readStrongBinder());
    reply.writeNoException();
    // Only refresh tokens issued by this instance are accepted, and they are kept just in memory,
    // so they are lost with the instance; a real Firebase refresh token stays valid on the server
    // across processes until it is revoked.
    if (issuedRefreshTokens.contains(refreshToken)) {
      callbacks.send(1, new UserResponse(refreshToken, newToken()));
    } else {
      callbacks.send(5, new Status(CommonStatusCodes.ERROR, "INVALID_REFRESH_TOKEN"));
    }
    return true;
  }

  private String newToken() {
    byte[] bytes = new byte[24];
    random.nextBytes(bytes);
    return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
  }

  private static final class Callbacks extends BaseProxy {
    Callbacks(IBinder binder) {
      super(binder, "com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
    }

    void send(int code, Parcelable value) {
      Parcel data = obtainParcel();
      ParcelHelper.writeTypedObject(data, value);
      sendTransaction(code, data);
    }
  }
}
