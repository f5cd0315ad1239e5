package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class FetchProvidersRequest implements Parcelable {

  public static final Creator<FetchProvidersRequest> CREATOR = new Creator<FetchProvidersRequest>() {
    @Override
    public FetchProvidersRequest createFromParcel(Parcel in) {
      return new FetchProvidersRequest();
    }

    @Override
    public FetchProvidersRequest[] newArray(int size) {
      return new FetchProvidersRequest[size];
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
