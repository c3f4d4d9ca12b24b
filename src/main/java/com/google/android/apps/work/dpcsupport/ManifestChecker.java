package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Checks the manifest of the admin's package (this DPC) for declared services and requested
 * permissions.
 */
class ManifestChecker {

    private final Context context;
    private final ComponentName adminComponent;

    /** The owner checker is accepted for the callers' signature; no manifest check needs it. */
    ManifestChecker(
            Context context, ComponentName adminComponent, DeviceOwnerChecker deviceOwnerChecker) {
        this.context = context;
        this.adminComponent = adminComponent;
    }

    /** Returns true when the manifest declares a service with the given class name. */
    boolean hasService(String serviceClassName) {
        PackageInfo packageInfo = getPackageInfo(PackageManager.GET_SERVICES);
        if (packageInfo == null || packageInfo.services == null) {
            return false;
        }
        for (ServiceInfo serviceInfo : packageInfo.services) {
            if (serviceClassName.equals(serviceInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the manifest requests every given permission. Each missing one is logged.
     */
    boolean hasPermissions(String[] permissions) {
        PackageInfo packageInfo = getPackageInfo(PackageManager.GET_PERMISSIONS);
        if (packageInfo == null || packageInfo.requestedPermissions == null) {
            return permissions.length == 0;
        }
        List<String> requested = Arrays.asList(packageInfo.requestedPermissions);
        boolean hasAll = true;
        for (String permission : permissions) {
            if (!requested.contains(permission)) {
                Log.e("dpcsupport", "Missing permission in manifest: " + permission);
                hasAll = false;
            }
        }
        return hasAll;
    }

    private PackageInfo getPackageInfo(int flags) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(adminComponent.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("dpcsupport", "Admin package not found: " + adminComponent.getPackageName(), e);
            return null;
        }
    }
}
