package authcore;

import authapi.UserResponse;
import authmodel.UserProfileData;

/**
 * Told of the service's token response before the access-token task completes.
 */
public interface TokenResultCallback {
  void onResponse(UserResponse tokenResponse, UserProfileData user);
}
