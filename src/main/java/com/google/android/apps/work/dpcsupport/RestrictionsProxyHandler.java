/*
 * Applies app restrictions sent as messages by the Play Store, through DevicePolicyManager on
 * behalf of a stored admin component. enableProxyRestrictions saves the flattened component in
 * private shared preferences; until then, handleMessage drops every message. A message is acted on
 * only when its sender passes isPlayStoreCaller, and its data can also ask for a
 * restrictions-changed broadcast to the target package.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

class RestrictionsProxyHandler extends Handler {
  private final Context context;

  RestrictionsProxyHandler(Context context) {
    this.context = context;
  }

  static void enableProxyRestrictions(Context context, ComponentName adminComponent) {
    saveAdminComponent(context, adminComponent.flattenToString());
    Log.i("dpcsupport", "Enabled application restrictions proxy.");
  }

  /**
   * commit() writes synchronously, so the admin component is persisted before
   * enableProxyRestrictions logs and returns.
   */
  private static void saveAdminComponent(Context context, String componentName) {
    context
        .getSharedPreferences(
            "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyHandler",
            Context.MODE_PRIVATE)
        .edit()
        .putString("managed_configurations_admin_component", componentName)
        .commit();
  }

  private ComponentName getAdminComponent() {
    String componentName =
        context
            .getSharedPreferences(
                "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyHandler",
                Context.MODE_PRIVATE)
            .getString("managed_configurations_admin_component", null);
    // A missing preference yields null, which handleMessage treats as the proxy being disabled.
    return componentName != null ? ComponentName.unflattenFromString(componentName) : null;
  }

  @Override
  public void handleMessage(Message message) {
    ComponentName adminComponent = getAdminComponent();
    if (adminComponent == null) {
      Log.w("dpcsupport", "Application restrictions proxy is disabled.");
      return;
    }
    // The sender is checked by the UID recorded on the message before any of its data is read.
    if (!isPlayStoreCaller(message.sendingUid)) {
      return;
    }
    String packageName = message.getData().getString("packageName");
    Bundle restrictions = message.getData().getBundle("applicationRestrictions");
    applyAppRestrictions(adminComponent, packageName, restrictions);
    // A missing sendBroadcast key reads as false, so by default no broadcast is sent.
    if (message.getData().getBoolean("sendBroadcast")) {
      sendRestrictionsChanged(packageName);
    }
  }

  private void applyAppRestrictions(
      ComponentName adminComponent, String packageName, Bundle restrictions) {
    // A message without packageName or applicationRestrictions throws from handleMessage instead
    // of being ignored.
    if (packageName == null) {
      throw new IllegalArgumentException("packageName cannot be null.");
    }
    if (restrictions == null) {
      throw new IllegalArgumentException("applicationRestrictions bundle cannot be null.");
    }
    DevicePolicyManager devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    devicePolicyManager.setApplicationRestrictions(adminComponent, packageName, restrictions);
    Log.i("dpcsupport", "Application restrictions set for package " + packageName);
  }

  private void sendRestrictionsChanged(String packageName) {
    Intent intent = new Intent();
    intent.setPackage(packageName);
    intent.setAction("com.android.vending.APPLICATION_RESTRICTIONS_CHANGED");
    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target package even if it is in
    // the stopped state.
    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    context.sendBroadcast(intent);
  }

  /**
   * Passes only when one of the packages sharing callerUid is com.android.vending and that
   * installed package carries the Google or Android known signature; a UID with no packages fails.
   */
  private boolean isPlayStoreCaller(int callerUid) {
    PackageManager packageManager = context.getPackageManager();
    boolean hasPlayStorePackage = false;
    String[] packages = packageManager.getPackagesForUid(callerUid);
    if (packages != null) {
      for (String packageName : packages) {
        if (packageName.equals("com.android.vending")) {
          hasPlayStorePackage = true;
        }
      }
    }
    if (!hasPlayStorePackage) {
      Log.w(
        "dpcsupport",
        "Proxy caller " + Arrays.toString(packages) + " is not Play Store.");
      return false;
    }
    Signature[] signatures;
    try {
      signatures =
          packageManager.getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES)
              .signatures;
    } catch (PackageManager.NameNotFoundException e) {
      // Reaching here means the UID named com.android.vending, yet its package info could not be
      // found; this throws rather than returning false.
      throw new IllegalStateException("Play Store signature not found.");
    }
    for (Signature signature : signatures) {
      if (signature.equals(KnownSignatures.GOOGLE_SIGNATURE) || signature.equals(KnownSignatures.ANDROID_SIGNATURE)) {
        return true;
      }
    }
    Log.w("dpcsupport", "Play Store signature doesn't match.");
    return false;
  }
}
