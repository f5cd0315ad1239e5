package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class DeleteAccountRequest implements Parcelable {

  public static final Creator<DeleteAccountRequest> CREATOR = new Creator<DeleteAccountRequest>() {
    @Override
    public DeleteAccountRequest createFromParcel(Parcel in) {
      return new DeleteAccountRequest();
    }

    @Override
    public DeleteAccountRequest[] newArray(int size) {
      return new DeleteAccountRequest[size];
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
