/*
 * Receives a typed result together with the Status of the operation that produced it.
 */
package firebase.auth;

import com.google.android.gms.common.api.Status;

interface ResultCallback<ResultT> {
  void onResult(ResultT result, Status status);
}
