package app.util;

import android.os.Build;

/**
 * Platform level checks. Every answer comes from Build.VERSION.SDK_INT; each feature check names
 * the level at which the platform gained (or lost) the API it guards.
 */
public abstract class DeviceCapabilities {

    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    // ---- plain version checks ----

    public static boolean isLollipopOrLater() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isMarshmallowOrLater() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastM() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isNougatOrLater() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isAtLeastN() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isOreoOrLater() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isAtLeastO() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isPieOrLater() {
        return atLeast(Build.VERSION_CODES.P);
    }

    public static boolean isQOrLater() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isAtLeastQ() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isAtLeastR() {
        return atLeast(Build.VERSION_CODES.R);
    }

    public static boolean isAtLeastS() {
        return atLeast(Build.VERSION_CODES.S);
    }

    public static boolean isAndroid12OrAbove() {
        return atLeast(Build.VERSION_CODES.S);
    }

    public static boolean isAtLeastT() {
        return atLeast(Build.VERSION_CODES.TIRAMISU);
    }

    // ---- device generation ----

    /**
     * Marshmallow and later. The legacy app build (minSdkVersion below 23) is not meant for
     * these devices.
     */
    public static boolean isModernDevice() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /**
     * Below Marshmallow.
     */
    public static boolean isLegacyDevice() {
        return !atLeast(Build.VERSION_CODES.M);
    }

    /**
     * Nougat and later: DPC support setup and the usage-stats requirement apply from here.
     */
    public static boolean isSupportedSdk() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /**
     * Nougat and later: getParentProfileInstance is available.
     */
    public static boolean isSupported() {
        return atLeast(Build.VERSION_CODES.N);
    }

    // ---- Lollipop MR1 / Marshmallow ----

    public static boolean supportsAppTasks() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * WIPE_RESET_PROTECTION_DATA exists from Lollipop MR1.
     */
    public static boolean supportsResetProtectionWipe() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * ActivityManager.AppTask.moveToFront exists from Marshmallow.
     */
    public static boolean canBringTaskToFront() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean hasLockTaskModeState() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean supportsActiveNotifications() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /**
     * KeyguardManager.isDeviceSecure exists from Marshmallow.
     */
    public static boolean supportsSecuritySettings() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /**
     * Certificate installation through the Android Enterprise (DevicePolicyManager) API, from
     * Marshmallow.
     */
    public static boolean isEnterpriseApiAvailable() {
        return atLeast(Build.VERSION_CODES.M);
    }

    // ---- Nougat ----

    /**
     * file:// URIs may not leave the app from Nougat on.
     */
    public static boolean usesFileProviderForInstall() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean supportsDeviceProtectedStorage() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean supportsDirectBoot() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean supportsPackageSuspend() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean supportsParentProfileInstance() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /**
     * From Nougat a key pair installed by the admin needs no secure lock screen.
     */
    public static boolean isSecureLockScreenOptional() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /**
     * Before Nougat there is no Direct Boot, so a certificate install never meets a locked user.
     */
    public static boolean isCertInstallAllowedInDirectBoot() {
        return !atLeast(Build.VERSION_CODES.N);
    }

    // ---- Oreo ----

    /**
     * The per-app "install unknown apps" screen exists from Oreo.
     */
    public static boolean hasUnknownAppSourcesSetting() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * The global unknown-sources switch (install_non_market_apps) exists only before Oreo.
     */
    public static boolean hasUnknownSourcesSetting() {
        return !atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isUnknownSourcesSettingUnsupported() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isBackgroundServiceRestricted() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * UserManager.DISALLOW_BLUETOOTH exists from Oreo.
     */
    public static boolean isBluetoothRestrictionSupported() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isDelegationSupported() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isDeviceAdminServiceSupported() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean supportsForegroundService() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean needsForegroundService() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean supportsNotificationChannels() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * resetPasswordWithToken works while the user is locked, from Oreo.
     */
    public static boolean supportsLockedPasswordReset() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * Key attestation with device identifiers and the dedicated-device setup, from Oreo.
     */
    public static boolean supportsDeviceModes() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * A work profile next to a device owner, from Oreo.
     */
    public static boolean supportsAreaDivision() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * From Oreo the managed Google Play account is the preselected account mode.
     */
    public static boolean usePlayAccount() {
        return atLeast(Build.VERSION_CODES.O);
    }

    // ---- Pie ----

    public static boolean supportsWipeReason() {
        return atLeast(Build.VERSION_CODES.P);
    }

    /**
     * ClipboardManager no longer needs a Looper thread from Pie.
     */
    public static boolean canClearClipboardDirectly() {
        return atLeast(Build.VERSION_CODES.P);
    }

    /**
     * From Pie the connected SSID and BSSID are readable only with location switched on, so the
     * Wi-Fi checks switch location on around the read.
     */
    public static boolean supportsLocationControl() {
        return atLeast(Build.VERSION_CODES.P);
    }

    // ---- Q ----

    public static boolean isNetworkLoggingSupported() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean usesScopedStorage() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    /**
     * Android Beam was removed in Q.
     */
    public static boolean isAndroidBeamSupported() {
        return !atLeast(Build.VERSION_CODES.Q);
    }

    /**
     * From Q a background app can no longer read the clipboard.
     */
    public static boolean isClipboardPolicyUnsupported() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isClipboardPolicyDisabled() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    /**
     * From Q the security settings screen can no longer be opened on top of the password prompt.
     */
    public static boolean hasSecuritySettingRestriction() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    // ---- R ----

    public static boolean isReadPhoneNumbersRequired() {
        return atLeast(Build.VERSION_CODES.R);
    }

    public static boolean requiresPhoneNumbersPermission() {
        return atLeast(Build.VERSION_CODES.R);
    }

    /**
     * READ_PHONE_NUMBERS and all-files access are required from R.
     */
    public static boolean requiresExtendedPermissions() {
        return atLeast(Build.VERSION_CODES.R);
    }

    /**
     * StorageVolume.getDirectory exists from R.
     */
    public static boolean useVolumeDirectory() {
        return atLeast(Build.VERSION_CODES.R);
    }

    public static boolean isFactoryResetProtectionSupported() {
        return atLeast(Build.VERSION_CODES.R);
    }

    // ---- S / T ----

    public static boolean isSecurityLoggingSupported() {
        return atLeast(Build.VERSION_CODES.S);
    }

    /**
     * DevicePolicyManager.getRequiredPasswordComplexity exists from S.
     */
    public static boolean supportsPasswordComplexity() {
        return atLeast(Build.VERSION_CODES.S);
    }

    /**
     * ClipDescription.EXTRA_IS_SENSITIVE exists from T.
     */
    public static boolean supportsSensitiveClipData() {
        return atLeast(Build.VERSION_CODES.TIRAMISU);
    }
}
