package authmodel;

/**
 * An access token obtained for a refresh token.
 */
public final class AccessTokenResult {

  private final String token;

  public AccessTokenResult(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
