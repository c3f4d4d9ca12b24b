/*
 * Applies or clears a screen-lock password policy from a profile item's JSON. Each requirement is
 * stored in app preferences and then pushed to the device through admin helpers bound to the
 * device-admin receiver component. executeEnabled records the control type and hands the JSON to
 * executeSetting. executeDisabled and reset go through resetSetting, which writes neutral values:
 * unspecified quality and complexity, zero minimums and zero timeouts. On Android 12 and above,
 * the code picks complexity-based or quality-based rules from the payload and the device's
 * ownership mode. The last step decides whether the user must be told to update the password.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import policy.PasswordPolicy2;
import policy.PasswordQuality;
import policy.PasswordRules;
import policy.ViolationAction;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkPasswordPolicy;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.Logger;
import app.util.PolicyScheduler;
import app.util.PrefsHelper;

import org.json.JSONObject;

public class PasswordPolicy extends AbstractManagedPolicy {

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    public PasswordPolicy(Context context) {
        super(context);
        // Only the expiration and history setters pass this manager on; the other setters go
        // through helpers that take the context and component.
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Every apply helper in this class receives this receiver component to identify the active
        // admin.
        adminComponent = new ComponentName(this.context, DeviceAdminEventReceiver.class);
        // On Android 12 and above, each construction also resets the work password policy, so
        // work-side settings are cleared before any execute or reset call on this object.
        if (DeviceCapabilities.isAndroid12OrAbove()) {
            // Reset password policy on Work
            WorkPasswordPolicy resetPolicy = new WorkPasswordPolicy(context);
            resetPolicy.reset();
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Returns false for any other string, and a null controlType throws NullPointerException
        // because equals is called on it.
        return controlType.equals(ViolationAction.block_screen.name())
                || controlType.equals(ViolationAction.hide_applications.name())
                || controlType.equals(ViolationAction.do_nothing.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObject) {
        // The control type is cleared and the violation notification turned off before the device
        // settings are reset.
        PasswordPolicy2.setControlType(context, "");
        PolicyScheduler.updatePolicyViolationNotification(context, false);
        resetSetting();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObject) {
        PasswordPolicy2.setControlType(context, controlType);
        PolicyScheduler.updatePolicyViolationNotification(context, false);
        // Always returns true; the setters report no failure back to the caller.
        executeSetting(jsonObject);
        return true;
    }

    @Override
    public void reset() {
        PasswordPolicy2.setControlType(context, "");
        // Unlike executeDisabled, reset also clears the stored profile URI.
        PasswordPolicy2.setPasswordUri(context, "");
        PolicyScheduler.updatePolicyViolationNotification(context, false);
        resetSetting();
    }

    private void resetSetting() {
        PasswordPolicy2.setPasswordEnabled(context, false);
        // In personal-profile-only mode on Android 12 and above, only complexity is reset; quality
        // and the per-character minimums keep their stored values.
        if (DeviceCapabilities.isAndroid12OrAbove() && DeviceOwnerUtil.isPersonalProfileOnly(context)) { //BYOD
          setPasswordComplexity("unspecified");
        } else { // Other modes
          // Android 12 and above
          if (DeviceCapabilities.isAndroid12OrAbove()) {
            setPasswordComplexity("unspecified");
          }

          // Quality goes back to unspecified and every length and character-count minimum to 0, so
          // no composition rule remains.
          setPasswordQuality(PasswordQuality.unspecified.name());
          setPasswordMinimumLength(0);
          setPasswordMinimumNumeric(0);
          setPasswordMinimumNonLetter(0);
          setPasswordMinimumLetters(0);
          setPasswordMinimumLowerCase(0);
          setPasswordMinimumUpperCase(0);
          setPasswordMinimumSymbols(0);
        }
        // Passed as the string "0" because these setters take the period and count as text, the
        // same form they arrive in from the payload.
        setPasswordExpirationTimeout("0");
        setPasswordHistoryLength("0");
        setMaximumTimeToLock(0);
        PasswordPolicy2.setNotifyUpdatePassword(context, false);

        // Reset passcode timeout value
        setWeakAuthTimeout(0);

        // The work expired flag is cleared only in personal-profile-only or organisation-owned
        // profile-owner modes.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // Clear password expired flag for Work
            PrefsHelper.putBoolean(context, "workprofile_device_password_expired", false);
        }
    }

    private void executeSetting(JSONObject jsonObject) {
        PasswordPolicy2.setPasswordEnabled(context, true);

        // Three cases. On Android 12 and above with a valid complexity, only complexity is
        // applied. In personal-profile-only mode on 12 and above without one, complexity is set to
        // unspecified and quality is skipped. Otherwise quality rules apply, with complexity
        // cleared first on 12 and above. Example: complexity "medium" on Android 13 maps to a
        // nonzero value and takes the first case.
        if (DeviceCapabilities.isAndroid12OrAbove() && hasValidPasswordComplexity(jsonObject)) {

            // Android 12 or later and password complexity is valid
            setPasswordComplexity(PasswordRules.getComplexity(jsonObject));
        } else if (DeviceCapabilities.isAndroid12OrAbove() && DeviceOwnerUtil.isPersonalProfileOnly(context)) { // BYOD
          Logger.debug("Settings by quality are not available in BYOD for Android 12 and above.");
          setPasswordComplexity("unspecified");
        } else { // Other modes
            if (DeviceCapabilities.isAndroid12OrAbove()) {
                // Reset password complexity setting.
                setPasswordComplexity("unspecified");
            }
            setPasswordQuality(PasswordRules.getQuality(jsonObject));
            setPasswordMinimumLength(PasswordRules.getMinLength(jsonObject));
            // This check reads the stored quality preference after the quality setter has run.
            // When quality is not complex, the per-character minimums are neither set nor reset
            // here.
            if (isPasswordQualityComplex()) {
                setPasswordMinimumNumeric(PasswordRules.getMinNumeric(jsonObject));
                setPasswordMinimumNonLetter(PasswordRules.getMinNonLetter(jsonObject));
                setPasswordMinimumLetters(PasswordRules.getMinLetters(jsonObject));
                setPasswordMinimumLowerCase(PasswordRules.getMinLowerCase(jsonObject));
                setPasswordMinimumUpperCase(PasswordRules.getMinUpperCase(jsonObject));
                setPasswordMinimumSymbols(PasswordRules.getMinSymbols(jsonObject));
            }
        }
        // The expiration, history, lock-time and weak-auth settings run in every case above.
        setPasswordExpirationTimeout(PasswordRules.getAvailablePeriod(jsonObject));
        setPasswordHistoryLength(PasswordRules.getReuseCount(jsonObject));
        setMaximumTimeToLock(PasswordRules.getLockTime(jsonObject));

        setWeakAuthTimeout(PasswordRules.getWeakAuthTimeout(jsonObject));

        int quality = PrefsHelper.getInt(context, "device_policy_password_quality", 0);
        boolean isPasswordQualityUnspecified = ((PasswordPolicy2.getComplexity(context) == 0)) && (quality == 0);
        // Notify is true unless the admin is active and either no reset is required or both
        // complexity and quality are 0. Example: admin active, reset required, complexity 0,
        // quality 0 gives notify false. An inactive admin always gives notify true.
        boolean notifyUpdatePassword = !(DevicePolicyUtil.isAdminActive2(context) &&
                (!PolicyScheduler.isPasswordResetRequired(context) || isPasswordQualityUnspecified));
        PasswordPolicy2.setNotifyUpdatePassword(context, notifyUpdatePassword);
    }

    private boolean isPasswordQualityComplex() {
        // A missing preference reads as 0, which is not PASSWORD_QUALITY_COMPLEX, so the result is
        // false.
        return PrefsHelper.getInt(context, "device_policy_password_quality", 0)
                == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
    }

    /**
     * Matches quality names case-insensitively against the platform constants, so "Alphanumeric"
     * gives PASSWORD_QUALITY_ALPHANUMERIC. An empty, null or unknown name returns -1.
     */
    private static int qualityValueOf(String quality) {
        if (TextUtils.isEmpty(quality)) {
            return -1;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.alphabetic.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.alphanumeric.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.biometric_weak.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.complex.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.numeric.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.numeric_complex.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.numeric.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.something.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
        }
        if (quality.equalsIgnoreCase(PasswordQuality.unspecified.name())) {
            return DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        }
        return -1;
    }

    /**
     * Checks whether the given password complexity is valid or not.
     * @return true if the password complexity is valid, false otherwise.
     */
    private boolean hasValidPasswordComplexity(JSONObject jsonObject) {
        if (!DeviceCapabilities.isAndroid12OrAbove()) {
            // Android 12 or later is not available
            return false;
        }

        // Password complexity greater than 0 is valid value for policy settings.
        return complexityValueOf(PasswordRules.getComplexity(jsonObject)) != 0;
    }

    /**
     * Matching is exact and case-sensitive, so "Low" or any other string gives
     * PASSWORD_COMPLEXITY_NONE (0), which hasValidPasswordComplexity treats as invalid. A null
     * argument throws NullPointerException in the switch.
     */
    private static int complexityValueOf(String complexity) {
        switch (complexity) {
            case "low":
                return DevicePolicyManager.PASSWORD_COMPLEXITY_LOW;
            case "medium":
                return DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM;
            case "high":
                return DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH;
            default:
                return DevicePolicyManager.PASSWORD_COMPLEXITY_NONE;
        }
    }

    /**
     * Set password quality to profile.
     */
    private void setPasswordQuality(String quality) {
        // A -1 from an unrecognised name is saved and applied as is.
        int intQuality = qualityValueOf(quality);
        DevicePolicyUtil.savePasswordQuality(context, intQuality);
        DevicePolicyUtil.applyPasswordQuality(context, adminComponent);
    }

    /**
     * Set minimum password length to profile.
     */
    private void setPasswordMinimumLength(int minimumLength) {
        DevicePolicyUtil.savePasswordMinLength(context, minimumLength);
        DevicePolicyUtil.applyPasswordMinLength(context, adminComponent);
    }

    /**
     * Set minimum password number to profile.
     */
    private void setPasswordMinimumNumeric(int minNumeric) {
        PasswordPolicy2.setMinNumeric(context, minNumeric);
        DevicePolicyUtil.applyPasswordMinimumNumeric(context, adminComponent);
    }

    /**
     * Set minimum password non-letter number.
     */
    private void setPasswordMinimumNonLetter(int minNonLetter) {
        PasswordPolicy2.setMinNonLetter(context, minNonLetter);
        DevicePolicyUtil.applyPasswordMinimumNonLetter(context, adminComponent);
    }

    /**
     * Set minimum password letter number.
     */
    private void setPasswordMinimumLetters(int minLetters) {
        PasswordPolicy2.setMinLetters(context, minLetters);
        DevicePolicyUtil.applyPasswordMinimumLetters(context, adminComponent);
    }

    /**
     * Set minimum password lower case number.
     */
    private void setPasswordMinimumLowerCase(int minLowerCase) {
        PasswordPolicy2.setMinLowerCase(context, minLowerCase);
        DevicePolicyUtil.applyPasswordMinimumLowerCase(context, adminComponent);
    }

    /**
     * Set minimum password upper case number.
     */
    private void setPasswordMinimumUpperCase(int minUpperCase) {
        PasswordPolicy2.setMinUpperCase(context, minUpperCase);
        DevicePolicyUtil.applyPasswordMinimumUpperCase(context, adminComponent);
    }

    /**
     * Set minimum password symbol number.
     */
    private void setPasswordMinimumSymbols(int minSymbols) {
        PasswordPolicy2.setMinSymbols(context, minSymbols);
        DevicePolicyUtil.applyPasswordMinimumSymbols(context, adminComponent);
    }

    /**
     * Set the period after which the password must be changed.
     */
    private void setPasswordExpirationTimeout(String availablePeriod) {
        // An empty value or the literal text "null" becomes "0" before it reaches the helper.
        if (TextUtils.isEmpty(availablePeriod) || availablePeriod.equals("null")) {
            availablePeriod = "0";
        }
        DevicePolicyUtil.setPasswordExpirationTimeout(context, adminComponent, devicePolicyManager, availablePeriod);
    }

    /**
     * Set the number of previous passwords that cannot be reused.
     */
    private void setPasswordHistoryLength(String reuseCount) {
        if (TextUtils.isEmpty(reuseCount) || reuseCount.equals("null")) {
            reuseCount = "0";
        }
        DevicePolicyUtil.setPasswordHistoryLength(context, adminComponent, devicePolicyManager, reuseCount);
    }

    /**
     * Set the minute interval of the screen locking when user was idle.
     * @param minute
     */
    private void setMaximumTimeToLock(final int minute) {
        // Values outside 0 to 60 fall back to 0 rather than to the nearest bound. Example: 75
        // gives 0, while 5 is saved as 5 minutes and applied as 300000 ms.
        final int targetMinute = (minute < 0 || 60 < minute) ? 0 : minute;
        DevicePolicyUtil.saveScreenLockInterval(context, targetMinute);
        DevicePolicyUtil.setMaxTimeToLock(
                context, adminComponent, (long) targetMinute * 60 * 1000);
    }

    /**
     * Set the weak authentication timeout.
     */
    private void setWeakAuthTimeout(int timeout) {
        // The timeout is stored first and then applied to the device with the same value.
        PasswordPolicy2.setWeakAuthTimeout(context, timeout);
        DevicePolicyUtil.setDeviceWeakAuthTimeout(context, timeout);
    }

    /**
     * Set screen lock passcode complexity for Android 12 and above.
     * @param value Complexity value
     */
    private void setPasswordComplexity(String value) {
      // Any string other than "low", "medium" or "high", including "unspecified" from the reset
      // paths, stores PASSWORD_COMPLEXITY_NONE.
      int complexity = complexityValueOf(value);
      PasswordPolicy2.setComplexity(context, complexity);
      DevicePolicyUtil.applyRequiredPasswordComplexity(context, adminComponent);
    }

    @Override
    public void saveUri(String profileUri) {
        // The URI is cleared by reset and resetUri, not by executeDisabled.
        PasswordPolicy2.setPasswordUri(context, profileUri);
    }

    @Override
    public void resetUri() {
        PasswordPolicy2.setPasswordUri(context, "");
    }
}
