/*
 * Runs each task on a new HandlerThread named after the task's class; quitSafely still lets the
 * already-posted task run before that thread's looper exits.
 */
package com.google.android.apps.work.dpcsupport;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

public class HandlerThreadExecutor implements Executor {
  @Override
  public void execute(Runnable runnable) {
    if (runnable == null) {
      throw new NullPointerException("Runnable cannot be null");
    }
    HandlerThread executor = new HandlerThread(runnable.getClass().getName());
    executor.start();
    new Handler(executor.getLooper()).post(runnable);
    executor.quitSafely();
  }
}
