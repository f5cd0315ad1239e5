// Stands in for Play services' ConnectionCallbacks (play-services-base).
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public interface ConnectionCallbacks {
  void onConnected(Bundle connectionHint);
}
