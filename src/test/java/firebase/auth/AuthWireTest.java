/*
 * Wire-format tests for the service proxy and the callbacks stub. A fake Binder stands in for the
 * service and records each transaction code plus the arguments, read back in the order a shape
 * string gives. Hand-built parcels are sent by code into RecordingCallbacks to check which method
 * each callback code reaches. The tests show that typed objects go as an int flag, 1 for present
 * or 0 for null, followed by their contents.
 */
package firebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import authapi.AccountRequest;
import authapi.AuthUriResponse;
import authapi.CredentialResponse;
import authapi.DeleteAccountRequest;
import authapi.FetchProvidersRequest;
import authapi.MultiFactorResponse;
import authapi.ParcelHelper;
import authapi.ProviderDataResponse;
import authapi.ProviderInfoRequest;
import authapi.RefreshTokenRequest;
import authapi.RevokeTokenRequest;
import authapi.SecondFactorResponse;
import authapi.SignInRequest;
import authapi.UpdatePasswordRequest;
import authapi.UserResponse;
import authapi.VerificationCodeRequest;
import authmodel.PhoneCodeData;
import authmodel.UserProfileData;
import com.google.android.gms.common.api.Status;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthWireTest {

  /**
   * These descriptors head every parcel. The fake binder checks SERVICE, and receive writes
   * CALLBACKS for the stub to check.
   */
  private static final String SERVICE = "com.google.firebase.auth.api.internal.IFirebaseAuthService";
  private static final String CALLBACKS = "com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks";

  private final RecordingCallbacks callbacks = new RecordingCallbacks();
  private final List<Object> sent = new ArrayList<>();
  /**
   * Set by expectSent before each call. The fake binder reads exactly one value per letter, so the
   * shape must match what the proxy writes.
   */
  private String shape;
  private final AuthServiceProxy proxy = new AuthServiceProxy(new Binder() {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      // Reads the arguments back in the order the shape names: S string, I int, B binder.
      data.enforceInterface(SERVICE);
      sent.add(code);
      for (char c : shape.toCharArray()) {
        sent.add(c == 'S' ? data.readString() : c == 'I' ? (Object) data.readInt() : data.readStrongBinder());
      }
      // Returning true reports the transaction as handled, so the proxy sees a normal reply.
      return true;
    }
  });

  /**
   * Example: linkWithCredential("t", request, callbacks) sends code 12, the plain string "t", flag
   * 1 for the request, then the callbacks binder. For refreshAccessToken, the "rt" read after flag
   * 1 is the string given to the request. updateProfile(null) sends flag 0.
   */
  @Test
  public void eachServiceCallSendsItsCodeAndArgumentsInOrder() {
    expectSent("ISB", () -> proxy.refreshAccessToken(new RefreshTokenRequest("rt"), callbacks), 101, 1, "rt", callbacks);
    expectSent("SB", () -> proxy.getAccessToken("rt", callbacks), 1, "rt", callbacks);
    expectSent("IB", () -> proxy.signUpNewUser(new AccountRequest(), callbacks), 3, 1, callbacks);
    expectSent("SSB", () -> proxy.verifyPassword("a", "b", callbacks), 8, "a", "b", callbacks);
    expectSent("SSSB", () -> proxy.signInWithEmailLink("a", "b", "c", callbacks), 11, "a", "b", "c", callbacks);
    expectSent("SIB", () -> proxy.linkWithCredential("t", new AccountRequest(), callbacks), 12, "t", 1, callbacks);
    expectSent("IB", () -> proxy.updateProfile(null, callbacks), 23, 0, callbacks);
    expectSent("SIB", () -> proxy.reauthenticate("t", new UserProfileData(), callbacks), 24, "t", 1, callbacks);
    expectSent("IB", () -> proxy.sendPhoneCode(new PhoneCodeData(), callbacks), 29, 1, callbacks);
    expectSent("IB", () -> proxy.deleteAccount(new DeleteAccountRequest(), callbacks), 103, 1, callbacks);
    expectSent("IB", () -> proxy.signInWithRequest(new SignInRequest(), callbacks), 108, 1, callbacks);
    expectSent("IB", () -> proxy.fetchProviders(new FetchProvidersRequest(), callbacks), 111, 1, callbacks);
    expectSent("IB", () -> proxy.updatePassword(new UpdatePasswordRequest(), callbacks), 112, 1, callbacks);
    expectSent("IB", () -> proxy.revokeToken(new RevokeTokenRequest(), callbacks), 123, 1, callbacks);
    expectSent("IB", () -> proxy.sendVerificationCode(new VerificationCodeRequest(), callbacks), 124, 1, callbacks);
    expectSent("IB", () -> proxy.getProviderInfo(new ProviderInfoRequest(), callbacks), 129, 1, callbacks);
  }

  @Test
  public void eachCallbackCodeReachesItsMethod() throws RemoteException {
    // A typed null goes as a 0.
    Consumer<Parcel> typedNull = p -> p.writeInt(0);
    // Each helper writes one argument as the stub will read it; none is for callbacks that take no
    // arguments.
    Consumer<Parcel> user = p -> ParcelHelper.writeTypedObject(p, new UserResponse("rt", "at"));
    Consumer<Parcel> status = p -> ParcelHelper.writeTypedObject(p, new Status(5, "m"));
    Consumer<Parcel> profile = p -> ParcelHelper.writeTypedObject(p, new UserProfileData());
    Consumer<Parcel> none = p -> { };
    // Entry code-1 feeds callback code. Code 2 sends a user and then a null credential, and code
    // 12 sends a status and then a profile, so "statusAndUser 5 true".
    List<Consumer<Parcel>> arguments = Arrays.asList(user, user.andThen(typedNull), typedNull, typedNull, status,
        none, none, p -> p.writeString("s8"), p -> p.writeString("s9"), profile, p -> p.writeString("s11"),
        status.andThen(profile), none, typedNull, typedNull);
    // Each of codes 1 to 15 must be handled, so transact returns true for every one.
    for (int code = 1; code <= 15; code++) {
      assertTrue(receive(code, arguments.get(code - 1)));
    }
    assertEquals(Arrays.asList("userResponse rt at", "userAndCredential at null", "authUri null", "providerData null",
        "status 5 m", "success", "signOut", "string s8", "customToken s9", "profileUpdated true", "emailSent s11",
        "statusAndUser 5 true", "cancelled", "multiFactor null", "secondFactor null"), callbacks.calls);
  }

  @Test
  public void unknownCallbackCodeIsNotHandled() throws RemoteException {
    // Code 16 falls outside the stub's table: transact returns false and no method records
    // anything.
    assertFalse(receive(16, p -> { }));
    assertTrue(callbacks.calls.isEmpty());
  }

  /**
   * The shape is stored and the record cleared before running the call, since the fake binder
   * reads the shape during the call.
   */
  private void expectSent(String shape, Runnable call, Object... expected) {
    this.shape = shape;
    sent.clear();
    call.run();
    assertEquals(Arrays.asList(expected), sent);
  }

  /**
   * Transacts on the stub directly, in process. It is one-way with no reply parcel, so handlers
   * must not write results back. The parcel is recycled after the call.
   */
  private boolean receive(int code, Consumer<Parcel> arguments) throws RemoteException {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(CALLBACKS);
    arguments.accept(data);
    boolean handled = callbacks.transact(code, data, null, Binder.FLAG_ONEWAY);
    data.recycle();
    return handled;
  }

  /**
   * Each override records its method and key arguments as one string. Null typed objects print as
   * "null", and optional profiles as true or false, so tests can compare the whole sequence at
   * once.
   */
  private static final class RecordingCallbacks extends AuthCallbacksStub {
    final List<String> calls = new ArrayList<>();

    @Override public void onUserResponse(UserResponse r) { calls.add("userResponse " + r.getRefreshToken() + " " + r.getAccessToken()); }
    @Override public void onProfileUpdated(UserProfileData p) { calls.add("profileUpdated " + (p != null)); }
    @Override public void onEmailSent(String email) { calls.add("emailSent " + email); }
    @Override public void onMultiFactorResult(MultiFactorResponse r) { calls.add("multiFactor " + r); }
    @Override public void onAuthUriResponse(AuthUriResponse r) { calls.add("authUri " + r); }
    @Override public void onStatusAndUser(Status s, UserProfileData u) { calls.add("statusAndUser " + s.getStatusCode() + " " + (u != null)); }
    @Override public void onSecondFactorResponse(SecondFactorResponse r) { calls.add("secondFactor " + r); }
    @Override public void onStatus(Status s) { calls.add("status " + s.getStatusCode() + " " + s.getStatusMessage()); }
    @Override public void onCustomToken(String token) { calls.add("customToken " + token); }
    @Override public void onSuccess() { calls.add("success"); }
    @Override public void onProviderData(ProviderDataResponse d) { calls.add("providerData " + d); }
    @Override public void onUserAndCredential(UserResponse r, CredentialResponse c) { calls.add("userAndCredential " + r.getAccessToken() + " " + c); }
    @Override public void onStringResult(String result) { calls.add("string " + result); }
    @Override public void onSignOut() { calls.add("signOut"); }
    @Override public void onCancelled() { calls.add("cancelled"); }
  }
}
