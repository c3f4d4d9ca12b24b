package com.google.android.apps.work.dpcsupport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Service that exposes a {@link RestrictionsProxyHandler} to bound clients through a
 * {@link Messenger}.
 */
public class ManagedConfigurationsProxy extends Service {

  private Messenger messenger;

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }

  @Override
  public void onCreate() {
    // onCreate runs before onBind, so messenger is set when returned; the handler holds the
    // application context, not this service.
    messenger = new Messenger(new RestrictionsProxyHandler(this.getApplicationContext()));
  }
}
