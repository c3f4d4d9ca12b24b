package com.google.android.apps.work.dpcsupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * Helper class for waiting for something to happen. Basically it registers a listener for
 * an intent, and after receiving or a given timeout (whatever happens sooner) it calls either
 * onIntentReceived or onTimeout.
 */
abstract class IntentWaiter {

  private final Context context;
  private final Handler handler;
  private final long timeoutMillis;
  private final IntentFilter intentFilter;
  private BroadcastReceiver receiver;
  private boolean finished;

  IntentWaiter(
      Context context, Handler handler, IntentFilter intentFilter, long timeoutMillis) {
    this.context = context;
    this.handler = handler;
    this.intentFilter = intentFilter;
    this.timeoutMillis = timeoutMillis;
    this.receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, final Intent intent) {
        // Reposted to handler so the intent path and the timeout run on the same thread.
        if (intentFilter.hasAction(intent.getAction())) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              finish(/* timeout= */ false, intent);
            }
          });
        }
      }
    };
    this.finished = false;
  }

  /**
   * Whichever of intent and timeout comes first wins; the later call returns here without effect.
   */
  private synchronized void finishOnce(boolean timeout, Intent intent) {
    if (finished) {
      return;
    }
    finished = true;
    // Unregistered before the callback runs; receiver is nulled so unregisterReceiver happens
    // once.
    stopListening();
    if (timeout) {
      onTimeout();
    } else {
      onIntentReceived(intent);
    }
  }

  private void finish(boolean timeout, Intent intent) {
    finishOnce(timeout, intent);
  }

  /**
   * Callback that will be called when the expected intent is received.
   */
  abstract void onIntentReceived(Intent intent);

  /**
   * Callback that will be called when the timeout expires.
   */
  abstract void onTimeout();

  private void stopListening() {
    if (receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  /**
   * Call once per instance.
   */
  void startListening() {
    context.registerReceiver(receiver, intentFilter);
    // This runnable is never removed; after an intent has won it still fires and finishOnce
    // ignores it.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        finish(/* timeout= */ true, null);
      }
    }, timeoutMillis);
  }
}
