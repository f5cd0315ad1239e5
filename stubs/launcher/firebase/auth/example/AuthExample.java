package firebase.auth.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import authmodel.AccessTokenResult;
import authservice.RemoteAuthService;
import com.google.android.gms.tasks.Task;
import firebase.auth.ApiKeyBuilder;
import firebase.auth.ApiKeyOptions;
import firebase.auth.AuthApiWrapper;
import firebase.auth.FirebaseAuthApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The auth library's example, run under Robolectric: exchanges a refresh token the remote auth service stand-in
 * issued for an access token, then asks with a refresh token it never issued.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthExample {

  @Test
  public void run() {
    Application app = RuntimeEnvironment.getApplication();
    // The host's part: Android hands the bound service's binder to whoever binds it.
    RemoteAuthService service = new RemoteAuthService();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName("com.google.android.gms", RemoteAuthService.class.getName()), service);
    String refreshToken = service.issueRefreshToken();

    ApiKeyOptions options = new ApiKeyBuilder("example-api-key").build();
    AuthApiWrapper client = FirebaseAuthApi.createClient(app, options);

    Task<AccessTokenResult> issued = client.getAccessToken(refreshToken, (response, user) -> { });
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("refresh token " + refreshToken + " -> access token " + issued.getResult().getToken());

    Task<AccessTokenResult> unknown = client.getAccessToken("never-issued", (response, user) -> { });
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("refresh token never-issued -> error " + unknown.getException().getMessage());
  }
}
