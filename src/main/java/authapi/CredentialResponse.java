package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class CredentialResponse implements Parcelable {

  public static final Creator<CredentialResponse> CREATOR = new Creator<CredentialResponse>() {
    @Override
    public CredentialResponse createFromParcel(Parcel in) {
      return new CredentialResponse();
    }

    @Override
    public CredentialResponse[] newArray(int size) {
      return new CredentialResponse[size];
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
