package apicore;

import com.google.android.gms.common.ConnectionResult;

// Stands in for Play services' GoogleApiClient.OnConnectionFailedListener (play-services-base).
public interface ConnectionFailedListener {
  void onConnectionFailed(ConnectionResult result);
}
