/*
 * Makes repeated attempts to update one package through PackageUpdater, all scheduled on the given
 * handler, and reports a single success or error to the caller's callback. start stores the
 * callback and package name, arms the timeout and makes the first attempt; each failed attempt
 * posts another after a fixed delay. A shared finished flag lets the first final outcome win, so
 * later results and the timeout are ignored.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.WorkEnvironmentCallback.SetupError;

import java.util.concurrent.TimeUnit;

class PackageUpdateScheduler {

  static final long UPDATE_TIMEOUT_MS = TimeUnit.HOURS.toMillis(20);
  /**
   * Retries are allowed only while uptime is within two minutes of start; UPDATE_TIMEOUT_MS is the
   * separate, much longer hard timeout.
   */
  static final long DEADLINE_WINDOW_MS = TimeUnit.MINUTES.toMillis(2);
  static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(10);
  private final Context context;
  private final Handler handler;
  private WorkEnvironmentCallback callback;
  private String packageName;
  private long deadlineMillis;
  private boolean finished = false;

  PackageUpdateScheduler(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  private void startTimeout() {
    deadlineMillis = SystemClock.uptimeMillis() + DEADLINE_WINDOW_MS;
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        finishWithError(SetupError.PLAY_SERVICES_UPDATE_TIMEOUT);
      }
    }, UPDATE_TIMEOUT_MS);
  }

  private void finishWithError(SetupError error) {
    if (finished) {
      return;
    }
    finished = true;
    callback.onError(error);
  }

  private void retryUpdate(SetupError error, final ProvisioningConfig config) {
    if (finished) {
      return;
    }
    // Past the window, the failing attempt's own error is reported. For example, a start at uptime
    // 1000 ms gives a deadline of 121000, so a failure seen at 125000 finishes instead of
    // retrying.
    if (SystemClock.uptimeMillis() > deadlineMillis) {
      finishWithError(error);
      return;
    }

    Log.i("dpcsupport", "Retrying Package update: " + packageName);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        updatePackage(config);
      }
    }, RETRY_DELAY_MS);
  }

  private void onUpdateSuccess() {
    if (finished) {
      return;
    }
    Log.i("dpcsupport", "PackageUpdateScheduler Package successfully updated: " + packageName);
    finished = true;
    callback.onSuccess();
  }

  void start(WorkEnvironmentCallback callback, String packageName, final ProvisioningConfig config) {
    this.callback = callback;
    this.packageName = packageName;
    startTimeout();
    updatePackage(config);
  }

  /**
   * Each attempt uses a fresh PackageUpdater. Errors are routed to retryUpdate and success to
   * onUpdateSuccess, while progress is passed straight to the caller.
   */
  private void updatePackage(final ProvisioningConfig config) {
    WorkEnvironmentCallback packageUpdateCallback =
        new WorkEnvironmentCallback() {
          @Override
          public void onError(SetupError error) {
            retryUpdate(error, config);
          }

          @Override
          public void onSuccess() {
            onUpdateSuccess();
          }

          @Override
          public void onProgress(float progress) {
            callback.onProgress(progress);
          }
        };
    PackageUpdater packageUpdater = new PackageUpdater(context, handler);
    packageUpdater.update(packageUpdateCallback, packageName, config);
  }
}
