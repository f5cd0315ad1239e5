package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class ProviderInfoRequest implements Parcelable {

  public static final Creator<ProviderInfoRequest> CREATOR = new Creator<ProviderInfoRequest>() {
    @Override
    public ProviderInfoRequest createFromParcel(Parcel in) {
      return new ProviderInfoRequest();
    }

    @Override
    public ProviderInfoRequest[] newArray(int size) {
      return new ProviderInfoRequest[size];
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
