// Stands in for Play services' ApiExceptionMapper (play-services-base): turns a failure Status into an exception.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class ApiExceptionMapper implements StatusExceptionMapper {
  @Override
  public Exception getException(Status status) {
    return new ApiException(status);
  }
}
