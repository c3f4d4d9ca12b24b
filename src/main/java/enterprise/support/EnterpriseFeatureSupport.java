/*
 * Reports whether the device's enterprise API offers each capability in the Feature enum. The
 * answer comes either from a list the policy service returns or from probing the enterprise
 * classes through reflection. isFeatureSupported picks the path: when SomcDevicePolicyManager has
 * a public perform(String, Bundle), loadSupportedFeatures fetches every supported feature number
 * once; otherwise checkFeature runs the one supports* probe tied to the requested feature. Both
 * paths share the static supportedFeatures list of Integer feature numbers, which holds the full
 * service answer on the first path and only positive probe results on the second. Most probes
 * reduce to hasMethod or findClass, so a true answer means a public method or class exists, not
 * that calling it will succeed.
 */
package enterprise.support;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sonymobile.enterprise.InstallObserver;
import com.sonymobile.enterprise.admin.SomcDevicePolicyManager;

import java.lang.reflect.Method;
import java.security.cert.CertPath;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Declared abstract and holding only static members, so callers reach it through static calls such
 * as isFeatureSupported rather than through an instance.
 */
public abstract class EnterpriseFeatureSupport {

    /**
     * Capabilities that can be queried; each constant carries the int that identifies it both in
     * the service's "supported-features" result and in the supportedFeatures cache. The numbers
     * run from 0 to 75 in declaration order, so a new constant needs an unused number and its own
     * case in checkFeature, or checkFeature logs it as unhandled and reports false.
     */
    public static enum Feature {
        ADD_REMOVE_VPN_CONFIGURATION(0),
        LIST_VPN_CONFIGURATION_NAMES(1),
        ADD_EAS_ACCOUNT(2),
        ADD_EAS_ACCOUNT_WITH_CLIENT_CERT(3),
        ADD_REMOVE_EMAIL_ACCOUNT(4),
        INSTALL_CERTIFICATES(5),
        INSTALL_CERTIFICATES_SILENTLY(6),
        INSTALL_UNINSTALL_APPLICATION(7),
        INSTALL_UNINSTALL_APP_WITH_CERT_PATH(8),
        LIST_REMOVE_CERTIFICATES(9),
        MOUNTING_EXTERNAL_STORAGE(10),
        DISABLE_WIFI(11),
        BLUETOOTH_PERMISSIONS(12),
        DISABLE_TETHERING(13),
        DISABLE_LOCAL_DESKTOP_SYNC(14),
        RESTRICT_SIMPLE_PASSWORD(15),
        DISABLE_BROWSER(16),
        DISABLE_APPLICATION(17),
        RELEASE_POLICIES(18),
        BLACK_AND_WHITE_LIST(19),
        DISABLE_INFRARED(20),
        DISABLE_DATA_ROAMING(21),
        DISABLE_DATA_ROAMING_PER_SIM(22),
        DISABLE_NON_MARKET_APPS(23),
        DISABLE_ROAMING_AUTO_SYNC(24),
        DISABLE_USB_DEBUGGING(25),
        DISABLE_LOCATION(26),
        DISABLE_SCREENSHOT(27),
        DISABLE_USB_MASS_STORAGE(28),
        DISABLE_TEXT_MESSAGING(29),
        LIMIT_ROAMING_DATA(30),
        LIMIT_ROAMING_PHONE_CALL(31),
        LIMIT_ROAMING_PER_SIM(32),
        DISABLE_POP_IMAP_EMAIL(33),
        DISABLE_CONSUMER_EMAIL(34),
        DISABLE_DEACTIVATION(35),
        PACKET_FILTER(36),
        DISABLE_ADDING_GUEST_USER(37),
        DISABLE_SAFE_MODE(38),
        DISABLE_AUTO_SYNC_DATA(39),
        DISABLE_MOBILE_DATA(40),
        DISABLE_AUDIO_RECORDING(41),
        DISABLE_SETTINGS(42),
        DISABLE_VOICE_ROAMING(43),
        DISABLE_NFC(44),
        DISABLE_BACKGROUND_DATA(45),
        DISABLE_REBOOT_SHUTDOWN(46),
        DISABLE_OSV(47),
        AUTO_BOOT_MODE(48),
        DISABLE_MOCK_LOCATION(49),
        DISABLE_CLIPBOARD(50),
        OTP_LOCK(51),
        MOBILE_DATA_USAGE(52),
        ROOTING_STATUS(53),
        EAS_DEVICE_ID(54),
        ATTESTATION_DATA(55),
        ENCRYPTED_SDCARD(56),
        WIPE_DATA(57),
        SINGLE_SIGN_ON(58),
        LOCK_WALLPAPER(59),
        RESTRICT_OUTGOING_CALL(60),
        CONTACTS_EDIT_WHITELIST(61),
        UNCONTROLLED_ROOTING_STATUS(62),
        CONTROL_APN(63),
        DISABLE_FACTORY_RESET(64),
        SINGLE_SIGN_ON_CONFIG(65),
        LOCATION_SETTING_FIXED_ON(66),
        DISABLE_SCREEN_SLEEP(67),
        LOCK_TOP_ACTIVITY(68),
        DISABLE_SYSTEM_UI(69),
        DEVICE_CONTROL(70),
        RESTRICT_CHANGE_HOME_APP(71),
        DISABLE_VOLUME_BUTTONS(72),
        ALLOWED_WIFI_SSID(73),
        SET_MOBILE_DATA_STATUS(74),
        SET_DATE_TIME(75);

        private int value;

        private Feature(int value) {
            this.value = value;
        }

        /**
         * This number is what both lookup paths compare after boxing it as an Integer; for example
         * DISABLE_NFC gives 44 and SET_DATE_TIME gives 75.
         */
        public int getValue() {
            return value;
        }

    }

    /**
     * Cache of supported feature numbers as Integer objects, null until the first query. After a
     * perform-based load it is the device's complete list and is never reloaded. On the reflection
     * path it starts empty and gains one entry per feature whose probe succeeds, so a feature that
     * probed false is probed again on every query.
     */
    private static List supportedFeatures;

    /**
     * Takes no parameters, unlike most DevicePolicies probes, which look for a method taking a
     * single ComponentName.
     */
    private static boolean supportsFactoryResetDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "getFactoryResetDisabled", new Class[0]);
    }

    /**
     * Looks for startSession taking one String on SingleSignOnSession; SINGLE_SIGN_ON depends on
     * nothing else.
     */
    private static boolean supportsSingleSignOnSession() {
        return hasMethod("com.sonymobile.enterprise.kerberos.SingleSignOnSession", "startSession", new Class[] {String.class});
    }

    /**
     * Returns false whenever Configuration.setDateTime(Calendar) exists, before isInfraredDisabled
     * is even looked up. Only devices without setDateTime can report DISABLE_INFRARED as supported
     * through this probe.
     */
    private static boolean supportsInfraredDisabled() {
        if (isDateTimeSettable()) {
            return false;
        }
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isInfraredDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsUncontrolledRootingStatus() {
        return hasMethod("com.sonymobile.enterprise.Inventory", "getUncontrolledRootingStatus", new Class[] {ComponentName.class});
    }

    private static boolean supportsLocationDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isLocationDisabled", new Class[] {ComponentName.class});
    }

    /**
     * WIPE_DATA is judged by the SecureStorage method that wipes the external SD card, not by any
     * whole-device wipe method.
     */
    private static boolean supportsSdCardWipe() {
        return hasMethod("com.sonymobile.enterprise.SecureStorage", "wipeExternalSdCard", new Class[] {ComponentName.class});
    }

    private static boolean supportsMobileDataDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isMobileDataDisabled", new Class[] {ComponentName.class});
    }

    /**
     * Looks up a public method, declared or inherited, whose parameter types match paramTypes
     * exactly and in order. A missing class yields false through findClass, and any Exception from
     * getMethod, such as NoSuchMethodException, also yields false. For example, class
     * DevicePolicies with name isWifiDisabled and {ComponentName.class} is true only if
     * isWifiDisabled(ComponentName) exists; an overload taking other types does not count.
     */
    private static boolean hasMethod(String className, String methodName, Class[] paramTypes) {
        Class clazz = findClass(className);
        if (clazz == null) {
            return false;
        }
        try {
            clazz.getMethod(methodName, paramTypes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean supportsMockLocationDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isMockLocationDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsNfcDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isNfcDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsNonMarketAppsDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isNonMarketAppsDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsOsvExecutionDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isLoaderModeOsvExecutionDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsPopImapEmailDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isPopImapEmailDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsRebootAndShutdownDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isRebootAndShutdownDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsSafeModeDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isSafeModeDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsScreenSleepDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isScreenSleepDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsScreenshotDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isScreenshotDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsSettingsDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isSettingsDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsSystemUiDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "getSystemUIDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsTetheringDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isTetheringDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsTextMessagingDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isTextMessagingDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsUsbDebuggingDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isUsbDebuggingDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsUsbMassStorageDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isUsbMassStorageDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsVoiceRoamingDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isVoiceRoamingDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsVolumeButtonDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isVolumeButtonDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsWifiDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isWifiDisabled", new Class[] {ComponentName.class});
    }

    /**
     * Matches the fourteen-parameter addEasAccount exactly: ComponentName, six Strings, int,
     * String, boolean, String, then three booleans. Because getMethod needs an exact match, a
     * device exposing only the fifteen-parameter form reports ADD_EAS_ACCOUNT as unsupported.
     */
    private static boolean supportsEasAccountAddition() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "addEasAccount", new Class[] {ComponentName.class, String.class,
                String.class, String.class, String.class, String.class, String.class, int.class, String.class, boolean.class, String.class,
                boolean.class, boolean.class, boolean.class});
    }

    /**
     * Same as the plain EAS probe but with one more String just before the three trailing
     * booleans, fifteen parameters in all. Each overload is checked on its own, so a device may
     * report either feature, both, or neither.
     */
    private static boolean supportsEasAccountWithClientCert() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "addEasAccount", new Class[] {ComponentName.class, String.class,
                String.class, String.class, String.class, String.class, String.class, int.class, String.class, boolean.class, String.class,
                String.class, boolean.class, boolean.class, boolean.class});
    }

    /**
     * Probes the zero-argument getEasDeviceId on Inventory.
     */
    private static boolean supportsEasDeviceId() {
        return hasMethod("com.sonymobile.enterprise.Inventory", "getEasDeviceId", new Class[0]);
    }

    /**
     * ADD_REMOVE_EMAIL_ACCOUNT is judged only by removeEmailAccount(ComponentName, String); no add
     * method is checked.
     */
    private static boolean supportsEmailAccountRemoval() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "removeEmailAccount", new Class[] {ComponentName.class, String.class});
    }

    /**
     * Decides which lookup path isFeatureSupported takes. It runs on every query, so its
     * reflection lookup repeats even after the cache is filled.
     */
    private static boolean supportsPerform() {
        return hasMethod("com.sonymobile.enterprise.admin.SomcDevicePolicyManager", "perform", new Class[] {String.class, Bundle.class});
    }

    /**
     * Builds the complete list of supported feature numbers from one call to the policy service.
     * Only isFeatureSupported calls it, and only while the cache is still null.
     */
    private static List loadSupportedFeatures(Context context) {
        List result = new ArrayList();

        SomcDevicePolicyManager somcDpm = (SomcDevicePolicyManager) context
                .getSystemService(SomcDevicePolicyManager.class);
        // The request carries an empty Bundle; the reply is expected to hold an int array under
        // the key "result".
        Bundle data = somcDpm.perform("supported-features",
                new Bundle());
        // A null reply or a missing array throws, and the exception propagates out of
        // isFeatureSupported. supportedFeatures then stays null, so the next query asks the
        // service again.
        if ((data == null) || (data.getIntArray("result") == null)) {
            throw new IllegalStateException(
                    "Support library can't return valid list of supported features");
        }
        // Each number is boxed into the list. For example, the array {11, 44} yields [11, 44], so
        // DISABLE_WIFI and DISABLE_NFC report true and every other feature reports false. An empty
        // array yields an empty but non-null list, so every feature reports false and no reload
        // happens.
        int[] arr = data.getIntArray("result");
        for (int i : arr) {
            result.add(Integer.valueOf(i));
        }

        return result;
    }

    /**
     * Answers through the service list when perform exists, and through per-feature reflection
     * otherwise. The first service-backed call does the only load; later calls are plain list
     * lookups.
     */
    public static boolean isFeatureSupported(Context context, Feature feature) {
        if (supportsPerform()) {
            if (supportedFeatures == null) {
                supportedFeatures = loadSupportedFeatures(context);
            }
            // contains compares with Integer.equals, so a freshly boxed value matches a stored
            // entry with the same number.
            return supportedFeatures.contains(Integer.valueOf(feature.getValue()));
        }
        return checkFeature(feature);
    }

    private static boolean supportsVpnConfigRemoval() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "removeVpnConfiguration", new Class[] {ComponentName.class,
                String.class});
    }

    /**
     * Reflection-path lookup: it returns a cached positive at once, or else runs the feature's
     * probe and remembers the result only when it is true.
     */
    private static boolean checkFeature(Feature feature) {
        boolean supported = false;
        // Creates the cache lazily so that positive results have somewhere to be recorded.
        if (supportedFeatures == null) {
            supportedFeatures = new ArrayList();
        }

        // A feature that probed true before returns without any reflection.
        if (supportedFeatures.contains(Integer.valueOf(feature.getValue()))) {
            return true;
        }
        // Each case calls exactly one probe; the value passed in must be non-null, since
        // feature.getValue() above would already fail on null.
        switch (feature) {
        case ADD_REMOVE_VPN_CONFIGURATION:
            supported = supportsVpnConfigRemoval();
            break;
        case LIST_VPN_CONFIGURATION_NAMES:
            supported = supportsVpnConfigNameListing();
            break;
        case ADD_EAS_ACCOUNT:
            supported = supportsEasAccountAddition();
            break;
        case ADD_EAS_ACCOUNT_WITH_CLIENT_CERT:
            supported = supportsEasAccountWithClientCert();
            break;
        case ADD_REMOVE_EMAIL_ACCOUNT:
            supported = supportsEmailAccountRemoval();
            break;
        case INSTALL_CERTIFICATES:
            supported = supportsCertInstall();
            break;
        case INSTALL_CERTIFICATES_SILENTLY:
            supported = supportsCertInstallSilently();
            break;
        case INSTALL_UNINSTALL_APPLICATION:
            supported = supportsPackageInstall();
            break;
        case INSTALL_UNINSTALL_APP_WITH_CERT_PATH:
            supported = supportsPackageInstallWithCertPath();
            break;
        case LIST_REMOVE_CERTIFICATES:
            supported = supportsCertListing();
            break;
        case MOUNTING_EXTERNAL_STORAGE:
            supported = supportsMountingExternalStorageDisabled();
            break;
        case DISABLE_WIFI:
            supported = supportsWifiDisabled();
            break;
        case BLUETOOTH_PERMISSIONS:
            supported = supportsBluetoothPermission();
            break;
        case DISABLE_TETHERING:
            supported = supportsTetheringDisabled();
            break;
        case DISABLE_LOCAL_DESKTOP_SYNC:
            supported = supportsLocalDesktopSyncDisabled();
            break;
        case RESTRICT_SIMPLE_PASSWORD:
            supported = supportsSimplePasswordRestriction();
            break;
        case DISABLE_BROWSER:
            supported = supportsBrowserDisabled();
            break;
        case DISABLE_APPLICATION:
            supported = supportsApplicationDisable();
            break;
        case RELEASE_POLICIES:
            supported = supportsPolicyRelease();
            break;
        case BLACK_AND_WHITE_LIST:
            supported = supportsAppListEditing();
            break;
        case DISABLE_INFRARED:
            supported = supportsInfraredDisabled();
            break;
        case DISABLE_DATA_ROAMING:
            supported = supportsDataRoamingDisabled();
            break;
        case DISABLE_DATA_ROAMING_PER_SIM:
            supported = supportsDataRoamingPerSim();
            break;
        case DISABLE_NON_MARKET_APPS:
            supported = supportsNonMarketAppsDisabled();
            break;
        case DISABLE_ROAMING_AUTO_SYNC:
            supported = supportsAutoSyncRoamingDisabled();
            break;
        case DISABLE_USB_DEBUGGING:
            supported = supportsUsbDebuggingDisabled();
            break;
        case DISABLE_LOCATION:
            supported = supportsLocationDisabled();
            break;
        case DISABLE_SCREENSHOT:
            supported = supportsScreenshotDisabled();
            break;
        case DISABLE_USB_MASS_STORAGE:
            supported = supportsUsbMassStorageDisabled();
            break;
        case DISABLE_TEXT_MESSAGING:
            supported = supportsTextMessagingDisabled();
            break;
        case LIMIT_ROAMING_DATA:
            supported = supportsRoamingDataLimit();
            break;
        case LIMIT_ROAMING_PHONE_CALL:
            supported = supportsRoamingCallLimit();
            break;
        case LIMIT_ROAMING_PER_SIM:
            supported = supportsRoamingLimitSim();
            break;
        case DISABLE_POP_IMAP_EMAIL:
            supported = supportsPopImapEmailDisabled();
            break;
        case DISABLE_CONSUMER_EMAIL:
            supported = supportsConsumerEmailDisabled();
            break;
        case DISABLE_DEACTIVATION:
            supported = supportsDeactivationDisabled();
            break;
        case PACKET_FILTER:
            supported = supportsPacketFilterRemoval();
            break;
        case DISABLE_ADDING_GUEST_USER:
            supported = supportsAddUserDisabled();
            break;
        case DISABLE_SAFE_MODE:
            supported = supportsSafeModeDisabled();
            break;
        case DISABLE_MOBILE_DATA:
            supported = supportsMobileDataDisabled();
            break;
        case DISABLE_AUDIO_RECORDING:
            supported = supportsAudioRecordingDisabled();
            break;
        case DISABLE_SETTINGS:
            supported = supportsSettingsDisabled();
            break;
        case DISABLE_VOICE_ROAMING:
            supported = supportsVoiceRoamingDisabled();
            break;
        case DISABLE_AUTO_SYNC_DATA:
            supported = supportsAutoSyncDataDisabled();
            break;
        case DISABLE_NFC:
            supported = supportsNfcDisabled();
            break;
        // DISABLE_BACKGROUND_DATA has no probe, so supported stays false and this feature is never
        // reported as supported on the reflection path.
        case DISABLE_BACKGROUND_DATA:
            break;
        case OTP_LOCK:
            supported = supportsOtpUnlock();
            break;
        case MOBILE_DATA_USAGE:
            supported = supportsMobileDataUsage();
            break;
        case ROOTING_STATUS:
            supported = supportsRootingStatus();
            break;
        case EAS_DEVICE_ID:
            supported = supportsEasDeviceId();
            break;
        case ATTESTATION_DATA:
            supported = supportsAttestationData();
            break;
        case ENCRYPTED_SDCARD:
            supported = supportsSdCardEncryption();
            break;
        case WIPE_DATA:
            supported = supportsSdCardWipe();
            break;
        case DISABLE_FACTORY_RESET:
            supported = supportsFactoryResetDisabled();
            break;
        case DISABLE_REBOOT_SHUTDOWN:
            supported = supportsRebootAndShutdownDisabled();
            break;
        case DISABLE_OSV:
            supported = supportsOsvExecutionDisabled();
            break;
        case AUTO_BOOT_MODE:
            supported = supportsAutoBootMode();
            break;
        case DISABLE_MOCK_LOCATION:
            supported = supportsMockLocationDisabled();
            break;
        case DISABLE_CLIPBOARD:
            supported = supportsClipboardDisabled();
            break;
        case SINGLE_SIGN_ON:
            supported = supportsSingleSignOnSession();
            break;
        case LOCK_WALLPAPER:
            supported = supportsWallpaperLock();
            break;
        case RESTRICT_OUTGOING_CALL:
            supported = supportsOutgoingCallRestriction();
            break;
        case CONTACTS_EDIT_WHITELIST:
            supported = supportsContactsEditWhitelist();
            break;
        case UNCONTROLLED_ROOTING_STATUS:
            supported = supportsUncontrolledRootingStatus();
            break;
        case CONTROL_APN:
            supported = supportsApnControl();
            break;
        case SINGLE_SIGN_ON_CONFIG:
            supported = supportsSingleSignOnSettings();
            break;
        case LOCATION_SETTING_FIXED_ON:
            supported = supportsLocationSettingFixedOn();
            break;
        case DISABLE_SCREEN_SLEEP:
            supported = supportsScreenSleepDisabled();
            break;
        case LOCK_TOP_ACTIVITY:
            supported = supportsLockTopActivity();
            break;
        case DISABLE_SYSTEM_UI:
            supported = supportsSystemUiDisabled();
            break;
        case DEVICE_CONTROL:
            supported = supportsDeviceControl();
            break;
        case RESTRICT_CHANGE_HOME_APP:
            supported = supportsHomeAppChangeRestriction();
            break;
        case DISABLE_VOLUME_BUTTONS:
            supported = supportsVolumeButtonDisabled();
            break;
        case ALLOWED_WIFI_SSID:
            supported = supportsAllowedWifiSsid();
            break;
        case SET_MOBILE_DATA_STATUS:
            supported = supportsMobileDataStatus();
            break;
        case SET_DATE_TIME:
            supported = supportsDateTimeSetting();
            break;
        // Every current constant has its own case, so this branch runs only for a constant added
        // to the enum without one; it logs the constant and the method reports false.
        default:
            Log.e("EnterpriseSupport", "Unhandled feature: " + feature);
        }

        // Only true results are cached; a false result is left out, so its probe repeats on the
        // next query.
        if (supported) {
            supportedFeatures.add(Integer.valueOf(feature.getValue()));
        }
        return supported;
    }

    private static boolean supportsAllowedWifiSsid() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "getAllowedWifiSsid", new Class[] {ComponentName.class });
    }

    private static boolean supportsHomeAppChangeRestriction() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isHomeAppChangeRestricted", new Class[] {ComponentName.class });
    }

    /**
     * Checks for the five-parameter installCertFromDer taking ComponentName, byte[], int, boolean
     * and CertPath, scanning the public methods by name instead of calling getMethod.
     */
    private static boolean supportsCertInstallSilently() {
        Class clazz;
        try {
            clazz = Class.forName("com.sonymobile.enterprise.Configuration");
        } catch (ClassNotFoundException e1) {
            return false;
        }
        Class[] fullSignature = {ComponentName.class, byte[].class, int.class,
                boolean.class, CertPath.class};
        // getMethods returns public methods in no fixed order. The first installCertFromDer
        // overload found with exactly five parameters decides the answer: a mismatch at any
        // position returns false at once, without looking at later overloads.
        Method[] method = clazz.getMethods();
        for (int i = 0; i < method.length; i++) {
            if (method[i].getName().equals("installCertFromDer")) {
                Class[] params = method[i].getParameterTypes();
                if (params.length == 5) {
                    for (int j = 0; j < 5; j++) {
                        // Types are compared by their Class.toString text, for example "int" for a
                        // primitive and "class android.content.ComponentName" for a class, so a
                        // match is by name rather than by Class identity.
                        if (!params[j].toString().equals(fullSignature[j].toString())) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean supportsAttestationData() {
        return hasMethod("com.sonymobile.enterprise.Inventory", "getAttestData", new Class[] {ComponentName.class, byte[].class
        });
    }

    /**
     * Probes the three-parameter installCertFromDer (ComponentName, byte[], int), independent of
     * the five-parameter check used for silent install, so a device may support one without the
     * other.
     */
    private static boolean supportsCertInstall() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "installCertFromDer", new Class[] {ComponentName.class,
                byte[].class, int.class});
    }

    private static boolean supportsAutoBootMode() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isAutoBootModeEnabled", new Class[] {ComponentName.class});
    }

    /**
     * Counts an installPackage overload whose first three parameters are ComponentName, boolean
     * and Uri, whatever follows them. The five-parameter certificate-path overload therefore
     * satisfies this probe too.
     */
    private static boolean supportsPackageInstall() {
        Class clazz;
        try {
            clazz = Class.forName("com.sonymobile.enterprise.Configuration");
        } catch (ClassNotFoundException e1) {
            return false;
        }

        Method[] method = clazz.getMethods();
        for (int i = 0; i < method.length - 1; i++) {
            if (method[i].getName().equals("installPackage")) {
                Class[] params = method[i].getParameterTypes();
                if ((params[0].toString().equals(ComponentName.class.toString()))
                        && (params[1].toString().equals(boolean.class.toString()))
                        && (params[2].toString().equals(Uri.class.toString()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * BLACK_AND_WHITE_LIST is judged by addApplicationsToList taking a ComponentName, a String
     * array and an int.
     */
    private static boolean supportsAppListEditing() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "addApplicationsToList", new Class[] {ComponentName.class,
                String[].class, int.class});
    }

    /**
     * Requires an installPackage overload with exactly five parameters: ComponentName, boolean,
     * Uri, InstallObserver and CertPath, compared by their toString text. Unlike the silent
     * certificate probe, a five-parameter overload that does not match lets the scan continue to
     * later methods.
     */
    private static boolean supportsPackageInstallWithCertPath() {
        Class clazz;
        try {
            clazz = Class.forName("com.sonymobile.enterprise.Configuration");
        } catch (ClassNotFoundException e) {
            return false;
        }

        Method[] method = clazz.getMethods();
        for (int i = 0; i < method.length - 1; i++) {
            if (method[i].getName().equals("installPackage")) {
                Class[] params = method[i].getParameterTypes();
                if (params.length == 5) {
                    if ((params[0].toString().equals(ComponentName.class.toString()))
                            && (params[1].toString().equals(boolean.class.toString()))
                            && (params[2].toString().equals(Uri.class.toString()))
                            && (params[3].toString().equals(InstallObserver.class.toString()))
                            && (params[4].toString().equals(CertPath.class.toString()))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static boolean supportsBluetoothPermission() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "getBluetoothPermission", new Class[] {ComponentName.class});
    }

    /**
     * Looks for listCertificates taking two ints, with no ComponentName parameter.
     */
    private static boolean supportsCertListing() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "listCertificates", new Class[] {int.class, int.class});
    }

    private static boolean supportsConsumerEmailDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isConsumerEmailDisabled", new Class[] {ComponentName.class});
    }

    /**
     * Looks for the zero-argument getVpnConfigurationNames on Configuration.
     */
    private static boolean supportsVpnConfigNameListing() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "getVpnConfigurationNames", new Class[0]);
    }

    private static boolean supportsContactsEditWhitelist() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "getContactsEditingRestrictionWhitelist", new Class[] {ComponentName.class});
    }

    private static boolean supportsLocationSettingFixedOn() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isLocationSettingFixedOn", new Class[] {ComponentName.class});
    }

    /**
     * CONTROL_APN is judged by the zero-argument getApnList alone.
     */
    private static boolean supportsApnControl() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "getApnList", new Class[0]);
    }

    private static boolean supportsLockTopActivity() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "getLockTopActivityStatus", new Class[] {ComponentName.class});
    }

    private static boolean supportsRoamingDataLimit() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isRoamingDataLimitEnabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsWallpaperLock() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isWallpaperChangeRestricted", new Class[] {ComponentName.class});
    }

    /**
     * Checks only that the DeviceControl class loads; none of its members is inspected.
     */
    private static boolean supportsDeviceControl() {
        return findClass("com.sonymobile.enterprise.DeviceControl") != null;
    }

    /**
     * Looks for getMobileDataUsage taking two longs on Inventory, rather than a ComponentName.
     */
    private static boolean supportsMobileDataUsage() {
        return hasMethod("com.sonymobile.enterprise.Inventory", "getMobileDataUsage", new Class[] {long.class, long.class
        });
    }

    private static boolean supportsAddUserDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isAddUserDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsOtpUnlock() {
        return hasMethod("com.sonymobile.enterprise.DeviceSecurity", "unlockDeviceOtp", new Class[] {ComponentName.class});
    }

    private static boolean supportsApplicationDisable() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isApplicationDisabled", new Class[] {ComponentName.class,
                String.class});
    }

    /**
     * PACKET_FILTER is judged only by removeAllPacketFilterRulesFromList(ComponentName).
     */
    private static boolean supportsPacketFilterRemoval() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "removeAllPacketFilterRulesFromList", new Class[] {ComponentName.class});
    }

    private static boolean supportsAudioRecordingDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isAudioRecordingDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsRoamingCallLimit() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isRoamingCallLimitSet", new Class[] {ComponentName.class});
    }

    private static boolean supportsAutoSyncDataDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isAutoSyncDataDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsPolicyRelease() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "releasePolicies", new Class[] {ComponentName.class});
    }

    private static boolean supportsAutoSyncRoamingDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isAutoSyncWhenRoamingDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsOutgoingCallRestriction() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isOutgoingCallRestricted", new Class[] {ComponentName.class});
    }

    private static boolean supportsBrowserDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isBrowserDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsSimplePasswordRestriction() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isSimplePasswordRestricted", new Class[] {ComponentName.class});
    }

    private static boolean supportsClipboardDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isClipboardDisabled", new Class[] {ComponentName.class});
    }

    /**
     * Probes the setter setRoamingLimitSimIccId(ComponentName, String), where most probes look for
     * an is* or get* method taking a lone ComponentName. supportsDataRoamingPerSim also relies on
     * it.
     */
    private static boolean supportsRoamingLimitSim() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "setRoamingLimitSimIccId", new Class[] {ComponentName.class,
                String.class});
    }

    private static boolean supportsRootingStatus() {
        return hasMethod("com.sonymobile.enterprise.Inventory", "getRootingStatus", new Class[] {ComponentName.class});
    }

    private static boolean supportsDataRoamingDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isDataRoamingDisabled", new Class[] {ComponentName.class});
    }

    private static boolean supportsSdCardEncryption() {
        return hasMethod("com.sonymobile.enterprise.SecureStorage", "getSdcardEncryption", new Class[] {ComponentName.class});
    }

    private static boolean supportsDeactivationDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isDeactivationDisabled", new Class[] {ComponentName.class});
    }

    /**
     * Besides answering SET_DATE_TIME, this result, through isDateTimeSettable, turns the infrared
     * and local desktop sync probes to false whenever it is true.
     */
    private static boolean supportsDateTimeSetting() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "setDateTime", new Class[] {Calendar.class});
    }

    /**
     * Uses the same setDateTime gating as the infrared probe: with setDateTime present this
     * returns false without looking up isLocalDesktopSyncDisabled.
     */
    private static boolean supportsLocalDesktopSyncDisabled() {
        if (isDateTimeSettable()) {
            return false;
        }
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isLocalDesktopSyncDisabled", new Class[] {ComponentName.class});
    }

    /**
     * Probes setMobileDataStatus(boolean), which takes no ComponentName.
     */
    private static boolean supportsMobileDataStatus() {
        return hasMethod("com.sonymobile.enterprise.Configuration", "setMobileDataStatus", new Class[] {boolean.class});
    }

    private static boolean supportsMountingExternalStorageDisabled() {
        return hasMethod("com.sonymobile.enterprise.DevicePolicies", "isMountingExternalStorageDisabled", new Class[] {ComponentName.class});
    }

    /**
     * Checks only that the SingleSignOnSettings class loads, calling Class.forName directly; this
     * gives the same result as findClass returning non-null.
     */
    private static boolean supportsSingleSignOnSettings() {
        try {
            Class.forName("com.sonymobile.enterprise.kerberos.SingleSignOnSettings");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns null only when Class.forName throws ClassNotFoundException. Errors raised while
     * loading or initializing the class, such as LinkageError or ExceptionInInitializerError, are
     * not caught and reach the caller.
     */
    private static Class findClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return clazz;
    }

    /**
     * Determines if the {@code Configuration.setDateTime(Calendar)} method is available on the device.
     *
     * @return {@code true} if the method is available, {@code false} otherwise.
     */
    private static boolean isDateTimeSettable() {
        // Delegates, so the two gated probes and the SET_DATE_TIME feature all rely on the same
        // method lookup.
        return supportsDateTimeSetting();
    }

    /**
     * True only when both probes succeed. For example, with isDataRoamingDisabled present but
     * setRoamingLimitSimIccId missing, DISABLE_DATA_ROAMING reports true while
     * DISABLE_DATA_ROAMING_PER_SIM reports false.
     */
    private static boolean supportsDataRoamingPerSim() {
        return (supportsDataRoamingDisabled()) && (supportsRoamingLimitSim());
    }

}
