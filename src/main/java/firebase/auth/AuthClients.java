package firebase.auth;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

/**
 * The clients AuthClientLoader built: each is null when its module is missing.
 */
final class AuthClients<O extends Api.ApiOptions> {

  final GoogleApi<O> bundledClient;
  final GoogleApi<O> dynamiteClient;
  final ModuleVersions versions;

  AuthClients(GoogleApi<O> bundledClient, GoogleApi<O> dynamiteClient, ModuleVersions versions) {
    this.bundledClient = bundledClient;
    this.dynamiteClient = dynamiteClient;
    this.versions = versions;
  }
}
