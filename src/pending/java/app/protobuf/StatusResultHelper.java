package app.protobuf;

import app.api.ApiErrorResult;
import app.api.ErrorResult;
import app.tasks.TaskCompletionSource;

import com.google.android.gms.common.api.Status;

/**
 * Shared helpers for gms.
 */
public abstract class StatusResultHelper {
    /** Sets result or exception as appropriate given the contents of {@code status}. */
    public static void handleStatusResult(Status status,
                                           Object result, TaskCompletionSource taskCompletionSource) {
        // A status code of zero or below counts as success and completes the task with the given
        // result.
        if (status.z <= 0) {
            taskCompletionSource.result.setResult(result);
        } else {
            // A non-null B on the status selects ApiErrorResult; otherwise a plain ErrorResult is
            // set as the exception.
            taskCompletionSource.setException(
                    status.B != null
                            ? new ApiErrorResult(status)
                            : new ErrorResult(status));
        }
    }
}
