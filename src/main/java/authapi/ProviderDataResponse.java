package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class ProviderDataResponse implements Parcelable {

  public static final Creator<ProviderDataResponse> CREATOR = new Creator<ProviderDataResponse>() {
    @Override
    public ProviderDataResponse createFromParcel(Parcel in) {
      return new ProviderDataResponse();
    }

    @Override
    public ProviderDataResponse[] newArray(int size) {
      return new ProviderDataResponse[size];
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
