package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Reads the installed versionCodes of Play Store ("com.android.vending") and Play Services
 * ("com.google.android.gms") and compares them with required and preferred versions.
 */
class PlayVersionChecker {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * The only Play Store version the library names is the ProvisioningConfig builder default, so
     * that is also the version a Play Store must have to count as sufficient.
     */
    private static final int MIN_PLAY_STORE_VERSION =
            new ProvisioningConfig.WorkingEnvironmentOptionsBuilder().build().playStoreVersion;

    private final PackageManager packageManager;

    PlayVersionChecker(Context context) {
        this.packageManager = context.getPackageManager();
    }

    boolean isPlayStoreInstalled() {
        return getVersionCode(PLAY_STORE_PACKAGE) >= 0;
    }

    boolean isPlayServicesInstalled() {
        return getVersionCode(PLAY_SERVICES_PACKAGE) >= 0;
    }

    boolean isPlayStoreVersionSufficient() {
        return getVersionCode(PLAY_STORE_PACKAGE) >= MIN_PLAY_STORE_VERSION;
    }

    boolean isPlayServicesVersionSufficient(int requiredVersion) {
        return getVersionCode(PLAY_SERVICES_PACKAGE) >= requiredVersion;
    }

    boolean meetsPreferredPlayStoreVersion(int preferredVersion) {
        return getVersionCode(PLAY_STORE_PACKAGE) >= preferredVersion;
    }

    /**
     * True when Play Services is at least the preferred version and at least the required one.
     */
    boolean meetsPreferredPlayServicesVersion(int preferredVersion, int requiredVersion) {
        return getVersionCode(PLAY_SERVICES_PACKAGE) >= Math.max(preferredVersion, requiredVersion);
    }

    /** Returns the installed versionCode of the package, or -1 when it is not installed. */
    private long getVersionCode(String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
