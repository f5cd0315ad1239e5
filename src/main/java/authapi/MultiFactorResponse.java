package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class MultiFactorResponse implements Parcelable {

  public static final Creator<MultiFactorResponse> CREATOR = new Creator<MultiFactorResponse>() {
    @Override
    public MultiFactorResponse createFromParcel(Parcel in) {
      return new MultiFactorResponse();
    }

    @Override
    public MultiFactorResponse[] newArray(int size) {
      return new MultiFactorResponse[size];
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
