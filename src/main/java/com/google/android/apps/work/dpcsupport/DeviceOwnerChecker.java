/*
 * Answers ownership questions about the calling app by passing its own package name to
 * DevicePolicyManager. Device-or-profile ownership is the OR of the two separate checks. The
 * organization-owned managed-profile check returns false below Android 11 (R), where that API is
 * unavailable.
 */
package com.google.android.apps.work.dpcsupport;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

class DeviceOwnerChecker {

  private final Context context;
  private final DevicePolicyManager devicePolicyManager;

  DeviceOwnerChecker(Context context) {
    this.context = context;
    // Fetched once at construction and reused by every check.
    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
  }

  boolean isDeviceOrProfileOwner() {
    return isDeviceOwner() || isProfileOwner();
  }

  @TargetApi(Build.VERSION_CODES.R)
  boolean isOrganizationOwnedWithManagedProfile() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      return devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile();
    }
    return false;
  }

  boolean isDeviceOwner() {
    return devicePolicyManager.isDeviceOwnerApp(context.getPackageName());
  }

  boolean isProfileOwner() {
    return devicePolicyManager.isProfileOwnerApp(context.getPackageName());
  }
}
