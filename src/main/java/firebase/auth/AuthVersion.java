/*
 * Looks up the firebase-auth library version and returns the string "-1" when the lookup is null,
 * empty or "UNKNOWN".
 */
package firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.common.internal.LibraryVersion;

public final class AuthVersion {

  static String getLibraryVersion() {
    return getVersion("firebase-auth");
  }

  private static String getVersion(String libraryName) {
    String version = LibraryVersion.getInstance().getVersion(libraryName);
    if (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) {
      return "-1";
    }

    return version;
  }
}
