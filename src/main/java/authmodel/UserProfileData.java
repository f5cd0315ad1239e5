package authmodel;

import android.os.Parcel;
import android.os.Parcelable;

// Nothing in the package fills it in, so it holds no fields of its own.
public final class UserProfileData implements Parcelable {

  public static final Creator<UserProfileData> CREATOR = new Creator<UserProfileData>() {
    @Override
    public UserProfileData createFromParcel(Parcel in) {
      return new UserProfileData();
    }

    @Override
    public UserProfileData[] newArray(int size) {
      return new UserProfileData[size];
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
