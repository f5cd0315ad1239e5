/*
 * Drives the loader's probe under shadowed module lookups to show how the Play services
 * availability code decides the result. An allowing code makes the probe ask for the remote
 * version and build a bundled client. Any other code stores gmsCore 0 and builds none. The local
 * loader version alone decides the dynamite client.
 */
package firebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.dynamite.DynamiteModule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The probe with a local loader module (version 3) and Play services answering with a chosen availability code
 * and remote module version 7.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AuthModuleProbeTest.ShadowDynamiteModule.class, AuthModuleProbeTest.ShadowAvailability.class})
public class AuthModuleProbeTest {

  // Resets the static cache to -1 so every test actually runs the probe instead of reusing stored
  // versions.
  @Before
  public void forgetProbedVersions() {
    AuthModuleVersions.gmsCoreVersion = -1;
    AuthModuleVersions.loaderVersion = -1;
  }

  // SERVICE_VERSION_UPDATE_REQUIRED still counts as available. gmsCore becomes the remote 7,
  // loader the local 3, and both clients are built.
  @Test
  public void availabilityThatAllowsTheRemoteModuleAsksForItsVersion() {
    ShadowAvailability.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    AuthClients<?> clients = probe();
    assertEquals(7, clients.versions.gmsCoreVersion);
    assertEquals(3, clients.versions.loaderVersion);
    assertNotNull(clients.bundledClient);
    assertNotNull(clients.dynamiteClient);
  }

  // With SERVICE_MISSING, gmsCore is cached as 0 and no bundled client is built. The loader
  // version 3 still yields a dynamite client.
  @Test
  public void anyOtherAvailabilityBuildsNoBundledClient() {
    ShadowAvailability.status = ConnectionResult.SERVICE_MISSING;
    AuthClients<?> clients = probe();
    assertEquals(0, AuthModuleVersions.gmsCoreVersion);
    assertNull(clients.bundledClient);
    assertNotNull(clients.dynamiteClient);
  }

  private AuthClients<?> probe() {
    return (AuthClients<?>) new AuthClientLoader(new ApiKeyBuilder("test-key").build(), RuntimeEnvironment.getApplication()).call();
  }

  // Versions are returned only for exact module ids; any other id reports 0, as if the module were
  // absent.
  @Implements(DynamiteModule.class)
  public static class ShadowDynamiteModule {
    @Implementation
    protected static int getLocalVersion(Context context, String moduleId) {
      return moduleId.equals("com.google.firebase.auth") ? 3 : 0;
    }

    @Implementation
    protected static int getRemoteVersion(Context context, String moduleId) {
      return moduleId.equals("com.google.android.gms.firebase_auth") ? 7 : 0;
    }
  }

  @Implements(GoogleApiAvailabilityLight.class)
  public static class ShadowAvailability {
    /**
     * Static so each test can set the code before probing without reaching the shadow instance;
     * each test sets it first because it is not reset.
     */
    static int status;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
      return status;
    }
  }
}
