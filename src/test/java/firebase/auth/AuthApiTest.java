/*
 * Robolectric tests for the auth client. They cover option equality and copying, and client
 * creation without binding. They also cover module version probing, which is cached in the static
 * fields of AuthModuleVersions, and a full access-token round trip through a bound
 * RemoteAuthService. The GetAccessTokenCall edge cases are driven directly. Tests share the static
 * version cache, so it is reset before each one, and the one-slot array that the response
 * listeners write into.
 */
package firebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import authapi.UserResponse;
import authmodel.AccessTokenResult;
import authservice.RemoteAuthService;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final ApiKeyOptions options = new ApiKeyBuilder("test-key").build();
  /**
   * Lambdas cannot assign a local variable, so listeners store the response in this single slot;
   * it stays null if no listener runs.
   */
  private final UserResponse[] heard = new UserResponse[1];

  /**
   * -1 marks a version as not yet probed: with -1 the loader probes and stores what it finds,
   * while preset values are used as they are. Without this reset, a value cached by one test would
   * change the next.
   */
  @Before
  public void forgetProbedVersions() {
    AuthModuleVersions.gmsCoreVersion = -1;
    AuthModuleVersions.loaderVersion = -1;
  }

  /**
   * Flipping useDynamite on the copy breaks both equality and the hash, so both depend on the key
   * and the flag. Cloning that copy gives useDynamite false again, so the flag set on the copy is
   * not carried into the clone.
   */
  @Test
  public void optionsFromApiKeyCompareByKeyAndDynamiteAndCopyThroughTheBuilder() {
    ApiKeyOptions copy = (ApiKeyOptions) options.copy();
    assertEquals(options, copy);
    assertEquals(options.hashCode(), copy.hashCode());
    assertEquals("test-key", copy.getApiKey());
    copy.useDynamite = true;
    assertNotEquals(options, copy);
    assertNotEquals(options.hashCode(), copy.hashCode());
    assertFalse(((ApiKeyOptions) copy.clone()).useDynamite);
    assertNotEquals(options, new ApiKeyBuilder("other-key").build());
  }

  /**
   * Creating the client builds the probed clients at once, but service binding waits until a call
   * is made.
   */
  @Test
  public void createClientBuildsTheProbedClientsAndBindsNothingYet() {
    AuthApiWrapper client = FirebaseAuthApi.createClient(app, options);
    assertNotNull(client.clients.bundledClient);
    assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
  }

  /**
   * With no shadows, the probe stores gmsCore 1 and loader 0. A bundled client is built, but no
   * dynamite client without a local module, and the options keep useDynamite false.
   */
  @Test
  public void loaderProbesOnceAndBuildsTheBundledClientWithoutALocalModule() {
    AuthClients<?> clients = (AuthClients<?>) new AuthClientLoader(options, app).call();
    assertEquals(1, AuthModuleVersions.gmsCoreVersion);
    assertEquals(0, AuthModuleVersions.loaderVersion);
    assertEquals(1, clients.versions.gmsCoreVersion);
    assertNotNull(clients.bundledClient);
    assertNull(clients.dynamiteClient);
    assertFalse(options.useDynamite);
  }

  /**
   * Preset versions 0 and 4 are used without probing. gmsCore 0 yields no bundled client, while
   * loader 4 yields a dynamite client.
   */
  @Test
  public void cachedVersionsAreNotProbedAgain() {
    AuthModuleVersions.gmsCoreVersion = 0;
    AuthModuleVersions.loaderVersion = 4;
    AuthClients<?> clients = (AuthClients<?>) new AuthClientLoader(options, app).call();
    assertNull(clients.bundledClient);
    assertNotNull(clients.dynamiteClient);
    assertEquals(4, clients.versions.loaderVersion);
  }

  /**
   * The token is issued by the same service instance the client binds to. After the task
   * completes, exactly one connection has been unbound, so the client releases the service after
   * the call.
   */
  @Test
  public void accessTokenForAnIssuedRefreshToken() {
    RemoteAuthService service = bindService();
    String refreshToken = service.issueRefreshToken();
    Task<AccessTokenResult> task = FirebaseAuthApi.createClient(app, options)
        .getAccessToken(refreshToken, (response, user) -> heard[0] = response);
    // The client's work is posted to the main looper; without idling, the task would still be
    // pending when its result is read.
    shadowOf(Looper.getMainLooper()).idle();
    String accessToken = task.getResult().getToken();
    assertNotEquals(refreshToken, accessToken);
    assertEquals(accessToken, heard[0].getAccessToken());
    assertEquals(refreshToken, heard[0].getRefreshToken());
    assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
  }

  /**
   * The service's rejection arrives as an ApiException with code ERROR and a message prefixed by
   * the method name. The response listener is never called on failure.
   */
  @Test
  public void unknownRefreshTokenFailsTheTaskWithTheServiceStatus() {
    bindService();
    Task<AccessTokenResult> task = FirebaseAuthApi.createClient(app, options)
        .getAccessToken("never-issued", (response, user) -> heard[0] = response);
    shadowOf(Looper.getMainLooper()).idle();
    ApiException error = (ApiException) task.getException();
    assertEquals(CommonStatusCodes.ERROR, error.getStatusCode());
    assertEquals("getAccessToken: INVALID_REFRESH_TOKEN", error.getStatusMessage());
    assertNull(heard[0]);
  }

  /**
   * The null check happens in the constructor, before any client or service is involved.
   */
  @Test
  public void nullRefreshTokenFailsBeforeAnyRequest() {
    NullPointerException error = assertThrows(NullPointerException.class, () -> new GetAccessTokenCall(null));
    assertEquals("refresh token cannot be null", error.getMessage());
  }

  /**
   * No service here: the listener and the result handler are attached by hand before the callback
   * fires, since the callback reports through both. An empty refresh token in the response is
   * replaced by "sent-token", while the access token "access-1" passes through to the task.
   */
  @Test
  public void emptyRefreshTokenInTheResponseIsReplacedByTheOneSent() {
    GetAccessTokenCall call = new GetAccessTokenCall("sent-token");
    call.responseListener = (response, user) -> heard[0] = response;
    TaskCompletionSource<AccessTokenResult> taskSource = new TaskCompletionSource<>();
    call.resultHandler = new TaskResultHandler<>(call, taskSource);
    call.callbacks.onUserResponse(new UserResponse("", "access-1"));
    assertEquals("sent-token", heard[0].getRefreshToken());
    assertEquals("access-1", taskSource.getTask().getResult().getToken());
  }

  @Test
  public void libraryVersionIsMinusOneWhenTheLibraryShipsNone() {
    assertEquals("-1", AuthVersion.getLibraryVersion());
  }

  /**
   * Binding an intent for this component in the com.google.android.gms package now connects to the
   * given instance, so issued tokens and lookups hit the same object.
   */
  private RemoteAuthService bindService() {
    RemoteAuthService service = new RemoteAuthService();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName("com.google.android.gms", RemoteAuthService.class.getName()), service);
    return service;
  }
}
