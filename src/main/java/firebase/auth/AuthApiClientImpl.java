/*
 * Connects to the remote auth service by binding to it with an explicit intent that names both
 * action and package, and keeps the resulting binder. connect starts the bind. If bindService
 * returns false, the failure listener gets SERVICE_MISSING and no connection callback follows.
 * When the system reports the connection, the binder is wrapped in an AuthServiceProxy and the
 * connection callbacks are told.
 */
package firebase.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Binds the remote auth service in the Play services app; its binder becomes the AuthServiceProxy getService
 * returns.
 */
final class AuthApiClientImpl implements AuthApiClient, ServiceConnection {

  private static final String SERVICE_ACTION = "com.google.firebase.auth.api.internal.IFirebaseAuthService";
  private static final String SERVICE_PACKAGE = "com.google.android.gms";

  private final Context context;
  private final ConnectionCallbacks callbacks;
  private final OnConnectionFailedListener connectionFailedListener;
  /**
   * Null until onServiceConnected runs, and reset to null by disconnect or onServiceDisconnected,
   * so callers of getService must handle null.
   */
  private AuthService service;

  AuthApiClientImpl(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      ApiKeyOptions options,
      ConnectionCallbacks callbacks,
      OnConnectionFailedListener connectionFailedListener) {
    this.context = context;
    this.callbacks = callbacks;
    this.connectionFailedListener = connectionFailedListener;
  }

  @Override
  public void connect() {
    Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
    // BIND_AUTO_CREATE starts the service if needed. The return value only says whether binding
    // could begin; the connection itself arrives later in onServiceConnected.
    if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
      connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
    }
  }

  @Override
  public void disconnect() {
    context.unbindService(this);
    service = null;
  }

  @Override
  public AuthService getService() {
    return service;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    service = new AuthServiceProxy(binder);
    // The null argument means no connection hint Bundle is passed.
    callbacks.onConnected(null);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    service = null;
  }
}
