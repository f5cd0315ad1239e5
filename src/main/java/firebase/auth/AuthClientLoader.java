/*
 * Works out which auth module versions are present and caches them in AuthModuleVersions, where -1
 * means not yet computed. It then builds up to two GoogleApi clients from clones of the same key:
 * one with useDynamite true when a local module is found, and one with useDynamite false when the
 * computed GMS version is nonzero. Both clients and the versions are returned together as an
 * AuthClients.
 */
package firebase.auth;

import android.content.Context;

import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.Collections;
import java.util.concurrent.Callable;

final class AuthClientLoader implements Callable {
  private final ApiKeyOptions options;
  private final Context context;

  public AuthClientLoader(ApiKeyOptions options, Context context) {
    this.options = options;
    this.context = context;
  }

  private final GoogleApi<ApiKeyOptions> createClient(boolean dynamite, Context context) {
    // Each client gets its own clone because the flag is set per client and cloning does not carry
    // it over.
    ApiKeyOptions copy = (ApiKeyOptions) options.clone();
    copy.useDynamite = dynamite;
    return new AuthGoogleApi<>(context, FirebaseAuthApi.API, copy, new ApiExceptionMapper());
  }

  @Override
  public final Object call() {
    if (AuthModuleVersions.gmsCoreVersion == -1 || AuthModuleVersions.loaderVersion == -1) {
      int loaderVersion = DynamiteModule.getLocalVersion(context, "com.google.firebase.auth");
      int gmsCoreVersion;
      // With no local module the GMS version is forced to 1, which ensures the client with
      // useDynamite false is built.
      if (loaderVersion == 0) {
        gmsCoreVersion = 1;
      } else {
        gmsCoreVersion = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, 12451000);
        // only availability codes 0 and 2 allow asking for the remote module
        if (gmsCoreVersion == 0 || gmsCoreVersion == 2) {
          gmsCoreVersion = DynamiteModule.getRemoteVersion(context, "com.google.android.gms.firebase_auth");
        } else {
          gmsCoreVersion = 0;
        }
      }
      AuthModuleVersions.gmsCoreVersion = gmsCoreVersion;
      AuthModuleVersions.loaderVersion = loaderVersion;
    }

    // Example: a local version of 0 gives a GMS version of 1 and only the useDynamite false
    // client. A nonzero local version with availability code 1 gives a GMS version of 0 and only
    // the useDynamite true client.
    GoogleApi<ApiKeyOptions> dynamiteClient = AuthModuleVersions.loaderVersion != 0 ? createClient(true, context) : null;
    GoogleApi<ApiKeyOptions> bundledClient = AuthModuleVersions.gmsCoreVersion != 0 ? createClient(false, context) : null;
    ModuleVersions versions = new ModuleVersions(AuthModuleVersions.gmsCoreVersion, AuthModuleVersions.loaderVersion, Collections.emptyMap());

    return new AuthClients<>(bundledClient, dynamiteClient, versions);
  }
}
