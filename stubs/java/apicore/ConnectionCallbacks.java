// Stands in for Play services' GoogleApiClient.ConnectionCallbacks (play-services-base).
package apicore;

import android.os.Bundle;

public interface ConnectionCallbacks {
  void onConnected(Bundle connectionHint);
}
