package apicore;

import android.os.Bundle;

// Stands in for Play services' GoogleApiClient.ConnectionCallbacks (play-services-base).
public interface ConnectionCallbacks {
  void onConnected(Bundle connectionHint);
}
