// Stands in for Play services' GoogleApiClient.OnConnectionFailedListener (play-services-base).
package apicore;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {
  void onConnectionFailed(ConnectionResult result);
}
