package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class VerificationCodeRequest implements Parcelable {

  public static final Creator<VerificationCodeRequest> CREATOR = new Creator<VerificationCodeRequest>() {
    @Override
    public VerificationCodeRequest createFromParcel(Parcel in) {
      return new VerificationCodeRequest();
    }

    @Override
    public VerificationCodeRequest[] newArray(int size) {
      return new VerificationCodeRequest[size];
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
