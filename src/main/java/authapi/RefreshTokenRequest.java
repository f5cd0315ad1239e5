/*
 * Carries one refresh token across a binder call. writeToParcel writes it as a single string and
 * CREATOR reads that same string back, so the write and the read must stay in the same order.
 */
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

public final class RefreshTokenRequest implements Parcelable {

  public static final Creator<RefreshTokenRequest> CREATOR = new Creator<RefreshTokenRequest>() {
    @Override
    public RefreshTokenRequest createFromParcel(Parcel in) {
      return new RefreshTokenRequest(in.readString());
    }

    @Override
    public RefreshTokenRequest[] newArray(int size) {
      return new RefreshTokenRequest[size];
    }
  };

  private final String refreshToken;

  public RefreshTokenRequest(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null token is written as null and read back as null.
    dest.writeString(refreshToken);
  }
}
