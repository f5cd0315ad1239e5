// Stands in for Play services' TaskApiCall and its builder (play-services-base): a call run against a connected
// client that completes or fails the Task it is given.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskApiCall<A extends Api.Client, ResultT> {

  private final RemoteCall<A, TaskCompletionSource<ResultT>> remoteCall;

  private TaskApiCall(RemoteCall<A, TaskCompletionSource<ResultT>> remoteCall) {
    this.remoteCall = remoteCall;
  }

  public static <A extends Api.Client, ResultT> Builder<A, ResultT> builder() {
    return new Builder<>();
  }

  public void doExecute(A client, TaskCompletionSource<ResultT> taskSource) throws RemoteException {
    remoteCall.accept(client, taskSource);
  }

  public static final class Builder<A extends Api.Client, ResultT> {
    private RemoteCall<A, TaskCompletionSource<ResultT>> remoteCall;

    // Resolving missing features and checking them are the Play services app's work; a bound service has no
    // feature list to check against.
    public Builder<A, ResultT> setAutoResolveMissingFeatures(boolean autoResolveMissingFeatures) {
      return this;
    }

    public Builder<A, ResultT> setFeatures(Feature... features) {
      return this;
    }

    public Builder<A, ResultT> run(RemoteCall<A, TaskCompletionSource<ResultT>> remoteCall) {
      this.remoteCall = remoteCall;
      return this;
    }

    public TaskApiCall<A, ResultT> build() {
      return new TaskApiCall<>(remoteCall);
    }
  }
}
