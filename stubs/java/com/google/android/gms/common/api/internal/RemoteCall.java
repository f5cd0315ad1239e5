// Stands in for Play services' RemoteCall (play-services-base): the work a TaskApiCall runs against its client.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public interface RemoteCall<T, U> {
  void accept(T client, U result) throws RemoteException;
}
