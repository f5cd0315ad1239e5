/*
 * Builds an AccessTokenResult around the given access token string; it holds no state.
 */
package authcore;

import authmodel.AccessTokenResult;

public final class TokenResultFactory {

  private TokenResultFactory() {
  }

  public static AccessTokenResult create(String accessToken) {
    return new AccessTokenResult(accessToken);
  }
}
