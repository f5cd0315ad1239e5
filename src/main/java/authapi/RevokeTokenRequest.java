package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class RevokeTokenRequest implements Parcelable {

  public static final Creator<RevokeTokenRequest> CREATOR = new Creator<RevokeTokenRequest>() {
    @Override
    public RevokeTokenRequest createFromParcel(Parcel in) {
      return new RevokeTokenRequest();
    }

    @Override
    public RevokeTokenRequest[] newArray(int size) {
      return new RevokeTokenRequest[size];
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
