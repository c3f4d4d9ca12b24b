package app.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.control.ServiceConnector;
import com.syneren.android.mdm.service.ProfileOwnerServiceCallback;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.util.DeviceCapabilities;
import policy.PasswordQualityType;

/**
 * The work-profile password policy. Inside the work profile (BYOD / COPE) it sets the password
 * rules on this profile's DevicePolicyManager and watches whether the current password meets
 * them; from the COMP device owner it sends the rules to, and reads them back from, the
 * profile-owner service.
 */
public class PasswordPolicy2 extends AdminBase {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private PasswordPolicy2(Context context) {
        super(context);
    }

    /**
     * A new instance on each call.
     */
    public static PasswordPolicy2 getInstance(Context context) {
        return new PasswordPolicy2(context);
    }

    /**
     * DevicePolicyManager quality for a PasswordQualityType name (any case); unspecified for an
     * empty or unknown name.
     */
    public static int qualityFromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        }
        if (name.equalsIgnoreCase(PasswordQualityType.alphabetic.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
        }
        if (name.equalsIgnoreCase(PasswordQualityType.alphanumeric.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        }
        if (name.equalsIgnoreCase(PasswordQualityType.biometric_weak.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK;
        }
        if (name.equalsIgnoreCase(PasswordQualityType.complex.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
        }
        if (name.equalsIgnoreCase(PasswordQualityType.numeric.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        }
        if (name.equalsIgnoreCase(PasswordQualityType.numeric_complex.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX;
        }
        if (name.equalsIgnoreCase(PasswordQualityType.something.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
        }
        return DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
    }

    /**
     * A stored number of days as milliseconds; 0 for an empty or non-numeric value.
     */
    public long parseDaysToMillis(String days) {
        return parseIntOrZero(days) * DAY_MILLIS;
    }

    /**
     * 0 for an empty or non-numeric value.
     */
    public int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether a password complexity (rather than a quality) is required of this profile.
     */
    public boolean isPolicyActive() {
        return DeviceCapabilities.supportsPasswordComplexity()
                && devicePolicyManager.getRequiredPasswordComplexity() != DevicePolicyManager.PASSWORD_COMPLEXITY_NONE;
    }

    /**
     * Whether the current password of this profile fails the rules.
     */
    public boolean isPolicyViolated() {
        return !devicePolicyManager.isActivePasswordSufficient();
    }

    /**
     * Shows the work policy-violation notification while the password fails the rules, and
     * removes it once it meets them.
     */
    public void notifyPolicyViolation() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationHelper.notifyPolicyViolationForWork(context, isPolicyViolated(), intent,
                context.getString(R.string.afw_policy_violation_notification_title),
                context.getString(R.string.update_password_confirm_msg),
                context.getString(R.string.afw_policy_violation_notification_sub));
    }

    /**
     * COMP: sends the rules (PasswordBundleBuilder keys) to the work profile; the callback gets
     * onCompleted once they are applied.
     */
    public void sendPolicyBundle(Context context, Bundle bundle, ProfileOwnerServiceCallback callback)
            throws BindServiceException {
        ServiceConnector.getInstance().execute(false, service -> service.setPasswordPolicy(bundle, callback));
    }

    /**
     * COMP: asks the work profile for its rules; the callback gets them through onResultBundle.
     */
    public void applyRemotePolicy(Context context, ProfileOwnerServiceCallback callback) throws BindServiceException {
        ServiceConnector.getInstance().execute(false, service -> service.getPasswordPolicy(callback));
    }

    /**
     * Adds (true) or clears (false) the restriction against one lock for work and device. From P.
     */
    public void setUnifiedPasswordRestriction(boolean disallow) {
        if (!DeviceCapabilities.isPieOrLater()) {
            return;
        }
        if (disallow) {
            devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_UNIFIED_PASSWORD);
        } else {
            devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_UNIFIED_PASSWORD);
        }
    }

    public void setQuality(int quality) {
        devicePolicyManager.setPasswordQuality(adminComponent, quality);
    }

    /**
     * From S (callers check DeviceCapabilities.supportsPasswordComplexity).
     */
    public void setPasswordComplexity(int complexity) {
        devicePolicyManager.setRequiredPasswordComplexity(complexity);
    }

    /**
     * The minimum length only counts for qualities from numeric up, so it is set only for those.
     */
    public void setMinimumLength(int quality, int length) {
        if (quality >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
            devicePolicyManager.setPasswordMinimumLength(adminComponent, length);
        }
    }

    public void setMinimumNumeric(int count) {
        devicePolicyManager.setPasswordMinimumNumeric(adminComponent, count);
    }

    public void setMinimumNonLetter(int count) {
        devicePolicyManager.setPasswordMinimumNonLetter(adminComponent, count);
    }

    public void setMinimumLowerCase(int count) {
        devicePolicyManager.setPasswordMinimumLowerCase(adminComponent, count);
    }

    public void setMinimumUpperCase(int count) {
        devicePolicyManager.setPasswordMinimumUpperCase(adminComponent, count);
    }

    public void setMinimumLetters(int count) {
        devicePolicyManager.setPasswordMinimumLetters(adminComponent, count);
    }

    public void setMinimumSymbols(int count) {
        devicePolicyManager.setPasswordMinimumSymbols(adminComponent, count);
    }

    /**
     * Milliseconds; 0 means the password does not expire.
     */
    public void setPasswordExpiration(long timeout) {
        devicePolicyManager.setPasswordExpirationTimeout(adminComponent, timeout);
    }

    public void setHistoryLength(int length) {
        devicePolicyManager.setPasswordHistoryLength(adminComponent, length);
    }

    /**
     * Milliseconds; 0 means no limit.
     */
    public void setMaxTimeToLock(long timeMs) {
        devicePolicyManager.setMaximumTimeToLock(adminComponent, timeMs);
    }

    /**
     * Milliseconds; 0 leaves the platform default. From O.
     */
    public void setStrongAuthTimeout(int timeoutMs) {
        if (DeviceCapabilities.isOreoOrLater()) {
            devicePolicyManager.setRequiredStrongAuthTimeout(adminComponent, timeoutMs);
        }
    }
}
