/*
 * Waits until the device has an Android ID in the Google services settings provider and reports
 * the outcome to a callback. If the ID already exists, success is reported at once. Otherwise an
 * IntentWaiter listens for the checkin-complete broadcast for up to two minutes. Both the
 * broadcast and the timeout recheck the provider before choosing success or an error.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

class CheckinHelper {

  private static final String TAG = "dpcsupport";

  private static final Uri GSERVICES_URI = Uri.parse("content://com.google.android.gsf.gservices");

  /**
   * Two minutes in milliseconds, 120000; package-visible so other classes can use the same limit.
   */
  static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);
  private static final IntentFilter CHECKIN_COMPLETE_FILTER = new IntentFilter(
      "com.google.android.checkin.CHECKIN_COMPLETE");

  private final Context context;
  private final Handler handler;

  CheckinHelper(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  void ensureCheckinComplete(final WorkEnvironmentCallback callback) {
    if (hasAndroidId()) {
      Log.i(TAG, "Device has already done checkin.");
      callback.onSuccess();
      return;
    }
    Log.i(TAG, "Ensuring checkin is complete.");
    IntentWaiter checkinWaiter =
        new IntentWaiter(context, handler, CHECKIN_COMPLETE_FILTER, TIMEOUT_MS) {
          @Override
          void onIntentReceived(Intent intent) {
            // The broadcast alone is not taken as success; the ID must also be readable, otherwise
            // CHECKIN_COMPLETE_BUT_NO_ANDROID_ID_FOUND is reported.
            if (hasAndroidId()) {
              Log.i(TAG, "Checkin completed successfully.");
              callback.onSuccess();
            } else {
              Log.e(TAG, "Checkin complete but no android id found.");
              callback.onError(
                  WorkEnvironmentCallback.SetupError.CHECKIN_COMPLETE_BUT_NO_ANDROID_ID_FOUND);
            }
          }

          @Override
          void onTimeout() {
            // A timeout still ends in success if the ID appeared without the broadcast arriving,
            // so only a still-missing ID yields CHECKIN_TIMEOUT.
            if (hasAndroidId()) {
              Log.w(TAG, "Checkin completed after timeout.");
              callback.onSuccess();
            } else {
              Log.e(TAG, "Timeout waiting for checkin.");
              callback.onError(WorkEnvironmentCallback.SetupError.CHECKIN_TIMEOUT);
            }
          }
        };
    // Nothing is reported on this path until listening starts.
    checkinWaiter.startListening();
  }

  /**
   * Queries the provider with "android_id" as the selection argument and reads column 1 of the
   * first row as the value. A null cursor, no row, fewer than two columns, or a null or empty
   * value all count as no ID.
   */
  private boolean hasAndroidId() {
    String androidId = "android_id";
    Cursor cursor = null;
    try {
      cursor =
          context.getContentResolver().query(
              GSERVICES_URI, null, null, new String[] {androidId}, null);
      if (cursor == null) {
        return false;
      }
      if (!cursor.moveToFirst() || cursor.getColumnCount() < 2) {
        return false;
      }
      String result = cursor.getString(1);
      return !TextUtils.isEmpty(result);
    } catch (NumberFormatException nfe) {
      Log.e(TAG, "Exception parsing android id.", nfe);
      return false;
    } finally {
      // Runs on every return path, so the cursor is closed whether a value was found or not.
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
