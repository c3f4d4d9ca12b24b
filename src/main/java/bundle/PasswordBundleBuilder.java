/*
 * Moves work-profile password requirements between a Bundle and typed fields. The two static
 * builders fill a Bundle from stored WorkPassword settings or from values live in
 * DevicePolicyManager, and the constructor reads such a Bundle back for the getters. All three use
 * the same key strings, so renaming a key in one place means renaming it everywhere. The
 * constructor's defaults match the fallbacks in buildBundleFromSettings, so a missing key reads as
 * an unset setting.
 */
package bundle;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import policy.WorkPassword;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

import app.util.DevicePolicyUtil;

public class PasswordBundleBuilder {

    private boolean passwordEnabled;
    private boolean unifiedLockDisallowed;
    private String controlType;
    private int quality;
    private int minLength;
    private int minNumeric;
    private int minNonLetter;
    private int minLetters;
    private int minLowerCase;
    private int minUpperCase;
    private int minSymbols;
    private String availablePeriod;
    private String reuseCount;
    private int lockTime;

    /**
     * Bundle getters return the given default when a key is absent. A bundle from
     * buildBundleFromDevicePolicy omits the enabled, unified-lock, control-type and lock-time
     * keys, so here it yields false, false, "" and 0 for those fields.
     */
    public PasswordBundleBuilder(Bundle bundle) {
        passwordEnabled = bundle.getBoolean("work_password_enabled_bundle_key", false);
        unifiedLockDisallowed = bundle.getBoolean("work_disallow_unified_lock_bundle_key", false);
        controlType = bundle.getString("work_password_control_type_bundle_key", "");
        quality = bundle.getInt("work_password_quality_bundle_key", 0);
        minLength = bundle.getInt("work_password_min_length_bundle_key", 0);
        minNumeric = bundle.getInt("work_password_min_numeric_bundle_key", 0);
        minNonLetter = bundle.getInt("work_password_min_non_letter_bundle_key", 0);
        minLetters = bundle.getInt("work_password_min_letters_bundle_key", 0);
        minLowerCase = bundle.getInt("work_password_min_lower_case_bundle_key", 0);
        minUpperCase = bundle.getInt("work_password_min_upper_case_bundle_key", 0);
        minSymbols = bundle.getInt("work_password_min_symbols_bundle_key", 0);
        // Period and reuse count are strings because the device-policy builder stores text
        // produced by DevicePolicyUtil there. An absent key gives "0".
        availablePeriod = bundle.getString("work_password_available_period_bundle_key", "0");
        reuseCount = bundle.getString("work_password_reuse_count_bundle_key", "0");
        lockTime = bundle.getInt("work_password_lock_time_bundle_key", 0);
    }

    /**
     * Each WorkPassword read uses the same fallback as the constructor's default. A bundle built
     * here and read back therefore keeps unset values at false, "", 0 or "0".
     */
    public static Bundle buildBundleFromSettings(Context context) {
        Bundle passwordBundle = new Bundle();

        passwordBundle.putBoolean("work_password_enabled_bundle_key", WorkPassword.getEnabled(context, false));
        passwordBundle.putBoolean("work_disallow_unified_lock_bundle_key", WorkPassword.isUnifiedLockDisallowed(context, false));
        passwordBundle.putString("work_password_control_type_bundle_key", WorkPassword.getControlType(context, ""));
        passwordBundle.putInt("work_password_quality_bundle_key", WorkPassword.getQuality(context, 0));
        passwordBundle.putInt("work_password_min_length_bundle_key", WorkPassword.getMinLength(context, 0));
        passwordBundle.putInt("work_password_min_numeric_bundle_key", WorkPassword.getMinNumeric(context, 0));
        passwordBundle.putInt("work_password_min_non_letter_bundle_key", WorkPassword.getMinNonLetter(context, 0));
        passwordBundle.putInt("work_password_min_letters_bundle_key", WorkPassword.getMinLetters(context, 0));
        passwordBundle.putInt("work_password_min_lower_case_bundle_key", WorkPassword.getMinLowerCase(context, 0));
        passwordBundle.putInt("work_password_min_upper_case_bundle_key", WorkPassword.getMinUpperCase(context, 0));
        passwordBundle.putInt("work_password_min_symbols_bundle_key", WorkPassword.getMinSymbols(context, 0));
        passwordBundle.putString("work_password_available_period_bundle_key", WorkPassword.getAvailablePeriod(context, "0"));
        passwordBundle.putString("work_password_reuse_count_bundle_key", WorkPassword.getReuseCount(context, "0"));
        passwordBundle.putInt("work_password_lock_time_bundle_key", WorkPassword.getLockTime(context, 0));

        return passwordBundle;
    }

    /**
     * Reports what DevicePolicyManager holds for the DeviceAdminEventReceiver admin component
     * rather than the stored settings. It writes only the quality, minimum-count, expiration and
     * history keys.
     */
    public static Bundle buildBundleFromDevicePolicy(Context context) {
        Bundle passwordBundle = new Bundle();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = new ComponentName(context, DeviceAdminEventReceiver.class);

        // Passing the admin component makes each getter return the value set by that admin, not an
        // aggregate across admins.
        passwordBundle.putInt("work_password_quality_bundle_key", dpm.getPasswordQuality(adminName));
        passwordBundle.putInt("work_password_min_length_bundle_key", dpm.getPasswordMinimumLength(adminName));
        passwordBundle.putInt("work_password_min_numeric_bundle_key", dpm.getPasswordMinimumNumeric(adminName));
        passwordBundle.putInt("work_password_min_non_letter_bundle_key", dpm.getPasswordMinimumNonLetter(adminName));
        passwordBundle.putInt("work_password_min_letters_bundle_key", dpm.getPasswordMinimumLetters(adminName));
        passwordBundle.putInt("work_password_min_lower_case_bundle_key", dpm.getPasswordMinimumLowerCase(adminName));
        passwordBundle.putInt("work_password_min_upper_case_bundle_key", dpm.getPasswordMinimumUpperCase(adminName));
        passwordBundle.putInt("work_password_min_symbols_bundle_key", dpm.getPasswordMinimumSymbols(adminName));
        // The expiration timeout, a long in milliseconds, and the history length are turned into
        // text before storage. This matches the string-typed fields the constructor reads.
        passwordBundle.putString("work_password_available_period_bundle_key",
                DevicePolicyUtil.getPasswordExpireText(context, dpm.getPasswordExpirationTimeout(adminName)));
        passwordBundle.putString("work_password_reuse_count_bundle_key",
                DevicePolicyUtil.getPasswordHistoryText(context, dpm.getPasswordHistoryLength(adminName)));

        return passwordBundle;
    }

    /**
     * This is "0" when the key is absent, or DevicePolicyUtil text for device-policy bundles, so
     * callers should not assume it parses as a number.
     */
    public String getAvailablePeriod() {
        return availablePeriod;
    }

    /**
     * Always 0 for a device-policy bundle, since that builder never writes the lock-time key.
     */
    public int getLockTime() {
        return lockTime;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMinLetters() {
        return minLetters;
    }

    public int getMinLowerCase() {
        return minLowerCase;
    }

    public int getMinNonLetter() {
        return minNonLetter;
    }

    public int getMinNumeric() {
        return minNumeric;
    }

    public int getMinSymbols() {
        return minSymbols;
    }

    public int getMinUpperCase() {
        return minUpperCase;
    }

    public int getQuality() {
        return quality;
    }

    public String getReuseCount() {
        return reuseCount;
    }

    /**
     * Always false for a device-policy bundle, since that builder never writes the unified-lock
     * key.
     */
    public boolean isUnifiedLockDisallowed() {
        return unifiedLockDisallowed;
    }
}
