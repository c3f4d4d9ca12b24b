/*
 * Turns on the managed-configurations proxy for one admin component, but only after checking that
 * the app's manifest declares the proxy service; if it is not declared, it logs and throws
 * IllegalStateException.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class ManagedConfigurationsProxyEnabler {
  private final Context context;
  private final ComponentName adminComponent;

  public ManagedConfigurationsProxyEnabler(Context context, ComponentName adminComponent) {
    if (context == null) {
      throw new NullPointerException("Context cannot be null");
    }
    if (adminComponent == null) {
      throw new NullPointerException("Admin component cannot be null");
    }
    this.context = context;
    this.adminComponent = adminComponent;
  }

  public void enableProxy() {
    String serviceClass = "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxy";
    ManifestChecker manifestChecker =
        new ManifestChecker(context, adminComponent, new DeviceOwnerChecker(context));
    // The check uses a ManifestChecker built with a DeviceOwnerChecker on the same context; when
    // it passes, the admin component is stored through RestrictionsProxyHandler.
    if (manifestChecker.hasService(serviceClass)) {
      RestrictionsProxyHandler.enableProxyRestrictions(context, adminComponent);
    } else {
      String errorMessage = String.format("Missing service %s in manifest.", serviceClass);
      Log.e("dpcsupport", errorMessage);
      throw new IllegalStateException(errorMessage);
    }
  }
}
