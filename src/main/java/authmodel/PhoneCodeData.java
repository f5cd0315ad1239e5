package authmodel;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class PhoneCodeData implements Parcelable {

  public static final Creator<PhoneCodeData> CREATOR = new Creator<PhoneCodeData>() {
    @Override
    public PhoneCodeData createFromParcel(Parcel in) {
      return new PhoneCodeData();
    }

    @Override
    public PhoneCodeData[] newArray(int size) {
      return new PhoneCodeData[size];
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
