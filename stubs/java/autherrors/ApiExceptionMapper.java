// Stands in for Play services' ApiExceptionMapper (play-services-base): turns a failure Status into an exception.
package autherrors;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class ApiExceptionMapper {
  public Exception getException(Status status) {
    return new ApiException(status);
  }
}
