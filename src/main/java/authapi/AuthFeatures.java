/*
 * Holds the Play services Feature named for the Firebase auth access token, declared at version 1.
 */
package authapi;

import com.google.android.gms.common.Feature;

public final class AuthFeatures {

  public static final Feature ACCESS_TOKEN = new Feature("firebase_auth_access_token", 1);

  private AuthFeatures() {
  }
}
