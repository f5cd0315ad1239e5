package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class AuthUriResponse implements Parcelable {

  public static final Creator<AuthUriResponse> CREATOR = new Creator<AuthUriResponse>() {
    @Override
    public AuthUriResponse createFromParcel(Parcel in) {
      return new AuthUriResponse();
    }

    @Override
    public AuthUriResponse[] newArray(int size) {
      return new AuthUriResponse[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }
}
