/*
 * Client type registered under FirebaseAuthApi that gives access to the AuthService binder
 * interface.
 */
package firebase.auth;

import com.google.android.gms.common.api.Api;

public interface AuthApiClient extends Api.Client {
  AuthService getService();
}
