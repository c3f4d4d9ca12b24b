package auth.api;

import com.google.android.gms.common.api.Status;

/**
 * Receives the outcome of a finished operation, with its data and status together.
 */
interface ResultCallback {
  /**
   * Called with the data and status of a finished operation.
   *
   * @param data Data from the completed operation
   * @param status The end status of the operation
   */
  void onResult(Object data, Status status);
}
