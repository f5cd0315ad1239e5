/*
 * A GoogleApi subclass that adds nothing: its constructor passes the context, API, options and
 * exception mapper straight to the superclass.
 */
package firebase.auth;

import android.content.Context;

import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

/**
 * The connection the auth calls run on.
 */
final class AuthGoogleApi<O extends Api.ApiOptions> extends GoogleApi<O> {

  AuthGoogleApi(Context context, Api<O> api, O options, ApiExceptionMapper exceptionMapper) {
    super(context, api, options, exceptionMapper);
  }
}
