package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class SecondFactorResponse implements Parcelable {

  public static final Creator<SecondFactorResponse> CREATOR = new Creator<SecondFactorResponse>() {
    @Override
    public SecondFactorResponse createFromParcel(Parcel in) {
      return new SecondFactorResponse();
    }

    @Override
    public SecondFactorResponse[] newArray(int size) {
      return new SecondFactorResponse[size];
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
