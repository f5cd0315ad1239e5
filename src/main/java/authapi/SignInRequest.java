package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class SignInRequest implements Parcelable {

  public static final Creator<SignInRequest> CREATOR = new Creator<SignInRequest>() {
    @Override
    public SignInRequest createFromParcel(Parcel in) {
      return new SignInRequest();
    }

    @Override
    public SignInRequest[] newArray(int size) {
      return new SignInRequest[size];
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
