// Stands in for Play services' Api (play-services-base): an API definition whose builder makes its client; the
// client connects to its service itself instead of through the Play services app.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class Api<O extends Api.ApiOptions> {

  private final AbstractClientBuilder<?, O> clientBuilder;

  // The name and key tell APIs apart within one Play services connection; here each client has its own.
  public <C extends Client> Api(String name, AbstractClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
    this.clientBuilder = clientBuilder;
  }

  public AbstractClientBuilder<?, O> getClientBuilder() {
    return clientBuilder;
  }

  public interface ApiOptions {
    interface HasOptions extends ApiOptions {
    }
  }

  public interface Client {
    void connect();
    void disconnect();
  }

  public static final class ClientKey<C extends Client> {
  }

  public abstract static class AbstractClientBuilder<T extends Client, O> {
    public abstract T buildClient(
        Context context,
        Looper looper,
        ClientSettings clientSettings,
        O options,
        ConnectionCallbacks callbacks,
        OnConnectionFailedListener connectionFailedListener);
  }
}
