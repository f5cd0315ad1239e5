package authapi;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class AccountRequest implements Parcelable {

  public static final Creator<AccountRequest> CREATOR = new Creator<AccountRequest>() {
    @Override
    public AccountRequest createFromParcel(Parcel in) {
      return new AccountRequest();
    }

    @Override
    public AccountRequest[] newArray(int size) {
      return new AccountRequest[size];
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
