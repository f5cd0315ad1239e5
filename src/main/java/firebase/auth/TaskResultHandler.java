package firebase.auth;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes one run's task: with the result when there is no Status, else with an ApiException naming the
 * operation.
 */
final class TaskResultHandler<R> implements ResultCallback<R> {

  private final AuthOperation<R, ?> operation;
  private final TaskCompletionSource<R> taskSource;

  TaskResultHandler(AuthOperation<R, ?> operation, TaskCompletionSource<R> taskSource) {
    this.operation = operation;
    this.taskSource = taskSource;
  }

  @Override
  public void onResult(R result, Status status) {
    if (status == null) {
      taskSource.setResult(result);
    } else {
      taskSource.setException(new ApiException(
          new Status(status.getStatusCode(), operation.getOperationName() + ": " + status.getStatusMessage())));
    }
  }
}
