package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class UpdatePasswordRequest implements Parcelable {

  public static final Creator<UpdatePasswordRequest> CREATOR = new Creator<UpdatePasswordRequest>() {
    @Override
    public UpdatePasswordRequest createFromParcel(Parcel in) {
      return new UpdatePasswordRequest();
    }

    @Override
    public UpdatePasswordRequest[] newArray(int size) {
      return new UpdatePasswordRequest[size];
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
