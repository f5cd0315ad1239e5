// Stands in for Play services' GoogleApi (play-services-base), which connects only through the Play services app:
// each call builds the API's client through its builder, connects it and runs against it, completing its Task.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.common.internal.ClientSettings;

public class GoogleApi<O extends Api.ApiOptions> {

  private final Context context;
  private final Api<O> api;
  private final O options;
  private final StatusExceptionMapper exceptionMapper;

  protected GoogleApi(Context context, Api<O> api, O options, StatusExceptionMapper exceptionMapper) {
    this.context = context;
    this.api = api;
    this.options = options;
    this.exceptionMapper = exceptionMapper;
  }

  @SuppressWarnings("unchecked")
  public <A extends Api.Client, R> Task<R> doRead(TaskApiCall<A, R> call) {
    // A new client is built with empty ClientSettings, connected for this one call and
    // disconnected once its task completes, where the Play services GoogleApi routes calls through
    // a shared manager that keeps clients connected between calls.
    Connection<A, R> connection = new Connection<>(call);
    connection.client = (A) api.getClientBuilder().buildClient(
        context, context.getMainLooper(), new ClientSettings(), options, connection, connection);
    connection.client.connect();
    return connection.taskSource.getTask();
  }

  private final class Connection<A extends Api.Client, R> implements ConnectionCallbacks, OnConnectionFailedListener {
    private final TaskApiCall<A, R> call;
    private final TaskCompletionSource<R> taskSource = new TaskCompletionSource<>();
    private A client;

    Connection(TaskApiCall<A, R> call) {
      this.call = call;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
      taskSource.getTask().addOnCompleteListener(task -> client.disconnect());
      try {
        call.doExecute(client, taskSource);
      } catch (RemoteException e) {
        taskSource.trySetException(exceptionMapper.getException(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString())));
      }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
      taskSource.setException(exceptionMapper.getException(new Status(result, result.getErrorMessage())));
    }
  }
}
