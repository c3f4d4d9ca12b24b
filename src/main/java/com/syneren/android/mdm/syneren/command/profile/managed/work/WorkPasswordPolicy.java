/*
 * Stores work-profile password requirements from a profile's JSON with WorkPassword, then applies
 * them. executeEnabled records the control type and runs executeSetting, which writes each value
 * through the private setters and calls executeWorkPasswordPolicy. executeDisabled and reset
 * instead write neutral values through resetSetting, which calls it with reset true. In
 * personal-profile-only or organization-owned profile-owner mode, executeWorkProfileMode reads the
 * stored values back and applies them through PasswordPolicy2. In other modes a bundle built from
 * storage is sent, and on completion the home state is refreshed and the bound service locks the
 * screen.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syneren.android.mdm.control.ControlServiceClient;

import bundle.PasswordBundleBuilder;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import app.deviceadmin.ManagerCallbackAdapter;
import app.policy.PasswordPolicy2;
import app.util.DeviceOwnerUtil;
import app.util.DeviceCapabilities;
import app.util.HomeModeManager;
import app.util.Logger;

import com.syneren.android.mdm.control.ServiceConnector;

import org.json.JSONObject;

import policy.AppInstallRestriction;
import policy.PasswordPolicyParser;
import policy.PasswordQualityType;
import policy.WorkPassword;

/**
 * This class represents the Work Password Setting.
 */
public class WorkPasswordPolicy extends AbstractManagedPolicy {
    /**
     * Obtained once in the constructor and used only on the bundle path of
     * executeWorkPasswordPolicy; executeWorkProfileMode fetches its own instance.
     */
    private final PasswordPolicy2 passwordManager;

    public WorkPasswordPolicy(Context context) {
        super(context);
        passwordManager = PasswordPolicy2.getInstance(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only the restrict name of AppInstallRestriction is accepted as a control type.
        if (controlType.equals(AppInstallRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObj) {
        WorkPassword.setControlType(context, controlType);

        // If the mode check in executeSetting fails, this returns false and only the control type
        // stored above has changed.
        return executeSetting(jsonObj);
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObj) {
        // The control type is cleared before resetSetting; reset follows the same steps, so both
        // paths end in the same stored state.
        WorkPassword.setControlType(context, "");
        resetSetting();
    }

    @Override
    public void reset() {
        WorkPassword.setControlType(context, "");
        resetSetting();
    }

    /**
     * Execute password for Work Profile mode.
     * @param context
     * @param reset
     */
    public static void executeWorkProfileMode(Context context, boolean reset) {
        // Returns without applying anything in other modes; executeWorkPasswordPolicy calls this
        // only after the same test.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        // Get current settings
        boolean disallowUnifiedLock = WorkPassword.isUnifiedLockDisallowed(context, false);
        // A default of 0 means nothing is stored yet. A complexity of 0 equals
        // PASSWORD_COMPLEXITY_NONE, and a quality of 0 equals PASSWORD_QUALITY_UNSPECIFIED.
        int complexity = WorkPassword.getComplexity(context, 0);
        int quality = WorkPassword.getQuality(context, 0);
        int minLength = WorkPassword.getMinLength(context, 0);
        int minNumeric = WorkPassword.getMinNumeric(context, 0);
        int minNonLetter = WorkPassword.getMinNonLetter(context, 0);
        int minLetters = WorkPassword.getMinLetters(context, 0);
        int minLowerCase = WorkPassword.getMinLowerCase(context, 0);
        int minUpperCase = WorkPassword.getMinUpperCase(context, 0);
        int minSymbols = WorkPassword.getMinSymbols(context, 0);

        PasswordPolicy2 passwordPolicy2 = PasswordPolicy2.getInstance(context);

        // The period is stored as text in days and the reuse count as text, so PasswordPolicy2
        // converts them to milliseconds and an int.
        long expirationTimeout = passwordPolicy2.parseDaysToMillis(WorkPassword.getAvailablePeriod(context, "0"));
        int historyLength = passwordPolicy2.parseIntOrZero(WorkPassword.getReuseCount(context, ""));
        // Lock time is stored in minutes; for example, 5 gives 5 * 60 * 1000 = 300,000 ms, and the
        // final 1000L makes the result a long.
        long timeToLock = WorkPassword.getLockTime(context, 0) * 60 * 1000L; // min*60*1000
        int strongAuthTimeout = WorkPassword.getWeakAuthTimeout(context);

        Logger.debug("WorkPasswordPolicy execute(Work Profile)");
        Logger.debug("DisallowUnifiedLock :" + disallowUnifiedLock);
        Logger.debug("Complexity :" + complexity);
        Logger.debug("Quality :" + quality + " MinLength:" + minLength);
        Logger.debug("MinNumeric :" + minNumeric + " MinNonLetter:" + minNonLetter + " MinLetters:" + minLetters);
        Logger.debug("MinLowerCase :" + minLowerCase + " MinUpperCase:" + minUpperCase + " MinSymbols:" + minSymbols);

        Logger.debug("ExpirationTimeout :" + expirationTimeout + " HistoryLength:" + historyLength + " MaximumTimeToLock:" + timeToLock);
        Logger.debug("RequiredStrongAuthTimeout :" + strongAuthTimeout);

        // The unified-lock restriction is applied first, whichever branch follows.
        passwordPolicy2.setUnifiedPasswordRestriction(disallowUnifiedLock);
        // With complexity support, this branch runs on reset or when a nonzero complexity is
        // stored. Quality is set to unspecified before complexity is set. On reset a complexity of
        // 0 still reaches setPasswordComplexity.
        if (DeviceCapabilities.supportsPasswordComplexity() && (reset || complexity != 0)) {
            passwordPolicy2.setQuality(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            passwordPolicy2.setPasswordComplexity(complexity);
        } else if (DeviceCapabilities.supportsPasswordComplexity() && DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            passwordPolicy2.setQuality(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            passwordPolicy2.setPasswordComplexity(complexity);
        } else {
            // The quality path runs without complexity support. It also runs for an
            // organization-owned profile owner with complexity 0 outside reset.
            passwordPolicy2.setQuality(quality);
            passwordPolicy2.setMinimumLength(quality, minLength);
            // Character-class minimums are applied only for complex quality; executeSetting stores
            // them as 0 for any other quality.
            if (quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
                passwordPolicy2.setMinimumNumeric(minNumeric);
                passwordPolicy2.setMinimumNonLetter(minNonLetter);
                passwordPolicy2.setMinimumLowerCase(minLowerCase);
                passwordPolicy2.setMinimumUpperCase(minUpperCase);
                passwordPolicy2.setMinimumLetters(minLetters);
                passwordPolicy2.setMinimumSymbols(minSymbols);
            }
        }
        // These four settings are applied in every branch; after resetSetting they receive the
        // stored zero values.
        passwordPolicy2.setPasswordExpiration(expirationTimeout);
        passwordPolicy2.setHistoryLength(historyLength);
        passwordPolicy2.setMaxTimeToLock(timeToLock);
        passwordPolicy2.setStrongAuthTimeout(strongAuthTimeout);
    }

    private boolean executeSetting(JSONObject jsonObj) {
        // Returns false with nothing stored unless the device is in managed mode,
        // personal-profile-only mode or organization-owned profile-owner mode.
        if (!ControlServiceClient.isManagedMode(context) && !DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return false;
        }

        WorkPassword.setEnabled(context, true);

        // Get Value
        setDisallowUnifiedLock(PasswordPolicyParser.isDisallowUnifiedLock(jsonObj));
        setPasswordComplexity(PasswordPolicyParser.getComplexity(jsonObj));
        setPasswordQuality(PasswordPolicyParser.getQuality(jsonObj));
        setPasswordMinimumLength(PasswordPolicyParser.getMinLength(jsonObj));
        // Quality must be stored before this check, because the check reads the stored value back.
        boolean isPasswordQualityComplex = isWorkPasswordQualityComplex();
        // For a non-complex quality each minimum is stored as 0 instead of the value from the
        // JSON.
        setPasswordMinimumNumeric(isPasswordQualityComplex ? PasswordPolicyParser.getMinNumeric(jsonObj) : 0);
        setPasswordMinimumNonLetter(isPasswordQualityComplex ? PasswordPolicyParser.getMinNonLetter(jsonObj) : 0);
        setPasswordMinimumLetters(isPasswordQualityComplex ? PasswordPolicyParser.getMinLetters(jsonObj) : 0);
        setPasswordMinimumLowerCase(isPasswordQualityComplex ? PasswordPolicyParser.getMinLowerCase(jsonObj) : 0);
        setPasswordMinimumUpperCase(isPasswordQualityComplex ? PasswordPolicyParser.getMinUpperCase(jsonObj) : 0);
        setPasswordMinimumSymbols(isPasswordQualityComplex ? PasswordPolicyParser.getMinSymbols(jsonObj) : 0);
        setPasswordExpirationTimeout(PasswordPolicyParser.getAvailablePeriod(jsonObj));
        setPasswordHistoryLength(PasswordPolicyParser.getReuseCount(jsonObj));
        setMaximumTimeToLock(PasswordPolicyParser.getLockTime(jsonObj));
        setWeakAuthTimeout(PasswordPolicyParser.getWeakAuthTimeout(jsonObj));

        // With reset false, executeWorkProfileMode takes the complexity branch only for a nonzero
        // complexity or in personal-profile-only mode.
        executeWorkPasswordPolicy(false);

        return true;
    }

    /**
     * Execute Profile Policy for Work Profile mode.
     */
    private void executeWorkPasswordPolicy(final boolean reset) {
        // Uses the same mode test as executeWorkProfileMode, so that method's own check always
        // passes here.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            WorkPasswordPolicy.executeWorkProfileMode(context, reset);
        } else {
            try {
                // The bundle is built from the values the setters have just stored, so they must
                // run before this call.
                Bundle bundle = PasswordBundleBuilder.buildBundleFromSettings(context);

                passwordManager.sendPolicyBundle(context, bundle, new ManagerCallbackAdapter() {
                    @Override
                    public void onCompleted() {
                        // Runs once the bundle has been sent; a bind failure while locking the
                        // screen is only logged.
                        HomeModeManager.refreshHomeState(context);
                        try {
                            ServiceConnector.getInstance().runWithService(false, this::applyPolicyOnService);
                        } catch (BindServiceException e) {
                            e.printStackTrace();
                        }
                    }

                    private void applyPolicyOnService(IProfileOwnerService service) throws RemoteException {
                        service.lockScreen();
                    }
                });
            } catch (BindServiceException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts words to constants of the complexity.
     */
    private static int complexityValueOf(String str) {
        // Any other word, such as "unspecified" from resetSetting, maps to
        // PASSWORD_COMPLEXITY_NONE. A null string makes the switch throw NullPointerException.
        switch (str) {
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
	 * Check if Quality is "complex".
	 */
    private boolean isWorkPasswordQualityComplex() {
        // Reads the stored quality with a default of 0, so the result reflects the latest write by
        // setPasswordQuality.
        int quality = WorkPassword.getQuality(context, 0);
        return quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
    }

	/**
	 * Reset Work Profile Password Setting.
	 */
    private void resetSetting() {
        WorkPassword.setEnabled(context, false);

        setDisallowUnifiedLock(false);
        // Without complexity support, the earlier stored complexity is left in place.
        // executeWorkProfileMode does not apply complexity on such devices.
        if (DeviceCapabilities.supportsPasswordComplexity()) {
            setPasswordComplexity("unspecified");
        }
        setPasswordQuality(PasswordQualityType.unspecified.name());
        setPasswordMinimumLength(0);
        setPasswordMinimumNumeric(0);
        setPasswordMinimumNonLetter(0);
        setPasswordMinimumLetters(0);
        setPasswordMinimumLowerCase(0);
        setPasswordMinimumUpperCase(0);
        setPasswordMinimumSymbols(0);
        setPasswordExpirationTimeout("0");
        setPasswordHistoryLength("0");
        setMaximumTimeToLock(0);
        setWeakAuthTimeout(0);

        // With reset true, executeWorkProfileMode takes the complexity branch on devices that
        // support it.
        executeWorkPasswordPolicy(true);
    }

	/**
	 * Set Unified Lock Disallow state.
	 */
    private void setDisallowUnifiedLock(boolean disallow) {
        WorkPassword.setUnifiedLockDisallowed(context, disallow);
    }

	/**
	 * Set Complexity Level.
	 */
    private void setPasswordComplexity(String passwordComplexity) {
        int complexity = complexityValueOf(passwordComplexity);
        WorkPassword.setComplexity(context, complexity);
    }

	/**
	 * Set Password Expiration Timeout.
	 */
    private void setPasswordExpirationTimeout(String timeout) {
        // An empty or null value, or the literal text "null", is stored as "0".
        if (TextUtils.isEmpty(timeout) || timeout.equals("null")) {
            timeout = "0";
        }
        WorkPassword.setAvailablePeriod(context, timeout);
    }

	/**
	 * Set Number of Passwords to Remember.
	 */
    private void setPasswordHistoryLength(String length) {
        // An empty or null value, or the literal text "null", is stored as "0".
        if (TextUtils.isEmpty(length) || length.equals("null")) {
            length = "0";
        }
        WorkPassword.setReuseCount(context, length);
    }

    /**
	 * Set Password Quality Type.
	 */
    private void setPasswordQuality(String quality) {
        // PasswordPolicy2.qualityFromName turns the quality name into its constant; resetSetting
        // passes the unspecified name.
        int qualityConstant = PasswordPolicy2.qualityFromName(quality);
        WorkPassword.setQuality(context, qualityConstant);
    }

	/**
	 * Set Minimum Password Length.
	 */
    private void setPasswordMinimumLength(int length) {
        WorkPassword.setMinLength(context, length);
    }

	/**
	 * Set Minimum Number of Letters.
	 */
    private void setPasswordMinimumLetters(int letters) {
        WorkPassword.setMinLetters(context, letters);
    }

	/**
	 * Set Minimum Number of Lower Case Letters.
	 */
    private void setPasswordMinimumLowerCase(int letters) {
        WorkPassword.setMinLowerCase(context, letters);
    }

	/**
	 * Set Minimum Number of Non-letter Characters.
	 */
    private void setPasswordMinimumNonLetter(int nonLetters) {
        WorkPassword.setMinNonLetter(context, nonLetters);
    }

	/**
	 * Set Minimum Number of Numeric.
	 */
    private void setPasswordMinimumNumeric(int numeric) {
        WorkPassword.setMinNumeric(context, numeric);
    }

	/**
	 * Set Minimum Number of Symbols.
	 */
    private void setPasswordMinimumSymbols(int symbols) {
        WorkPassword.setMinSymbols(context, symbols);
    }

	/**
	 * Set Minimum Number of Upper Case Letters.
	 */
    private void setPasswordMinimumUpperCase(int letters) {
        WorkPassword.setMinUpperCase(context, letters);
    }

	/**
	 * Set Maximum Time to Lock.
	 */
    private void setMaximumTimeToLock(int timeout) {
        int timeoutSeconds = 0;

        // Only 0 to 60 minutes are kept; any other value, such as 90 or -1, is stored as 0.
        if (timeout >= 0 && timeout <= 60) {
            timeoutSeconds = timeout;
        }
        WorkPassword.setLockTime(context, timeoutSeconds);
    }

    private void setWeakAuthTimeout(int timeout) {
        // Stored unchanged; executeWorkProfileMode later passes it to setStrongAuthTimeout.
        WorkPassword.setWeakAuthTimeout(context, timeout);
    }

    @Override
    public void saveUri(String profileUri) {

    }

    @Override
    public void resetUri() {

    }
}
