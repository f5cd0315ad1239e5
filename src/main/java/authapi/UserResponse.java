/*
 * Holds a refresh token and an access token. The parcel layout is refresh token first, then access
 * token, and CREATOR reads them in that same order. After construction only the refresh token can
 * change, through its setter.
 */
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service's answer to a token refresh: the refresh token to keep using and a new access token.
 */
public final class UserResponse implements Parcelable {

  public static final Creator<UserResponse> CREATOR = new Creator<UserResponse>() {
    @Override
    public UserResponse createFromParcel(Parcel in) {
      // Java evaluates arguments left to right, so the first read fills refreshToken, matching
      // writeToParcel. Reordering the writes without the reads would swap the two tokens.
      return new UserResponse(in.readString(), in.readString());
    }

    @Override
    public UserResponse[] newArray(int size) {
      return new UserResponse[size];
    }
  };

  private String refreshToken;
  private final String accessToken;

  public UserResponse(String refreshToken, String accessToken) {
    this.refreshToken = refreshToken;
    this.accessToken = accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public String getAccessToken() {
    return accessToken;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(refreshToken);
    dest.writeString(accessToken);
  }
}
