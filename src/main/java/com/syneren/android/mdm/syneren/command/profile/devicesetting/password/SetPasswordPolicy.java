/*
 * Applies a password policy profile item: quality, minimum length, expiry period, reuse history
 * and screen-lock timeout. exec normalises the JSON parameter and writes several preference flags.
 * It then calls the setters in a fixed order, each delegating to DevicePolicyUtil with the
 * DeviceAdminEventReceiver component. Finally it decides whether the user should be prompted to
 * update the password. reset clears those flags and hands the rest to
 * DevicePolicyUtil.resetPasswordPolicy.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.password;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.PrefsHelper;
import app.util.PolicyScheduler;
import app.util.BundleJson;
import app.util.Logger;
import app.util.DevicePolicyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordPolicy extends AbstractProfileCommand {

    private DevicePolicyManager devicePolicyManager;

    public SetPasswordPolicy(Context context) {
        super(context);
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * The context and component checks keep a null input from reaching DevicePolicyUtil. When they
     * fail, nothing is cleared.
     */
    private void clearLockTime(ComponentName cn) {
        if(context != null && cn != null) {
            DevicePolicyUtil.saveScreenLockInterval(context, 0);
            DevicePolicyUtil.clearMaxTimeToLock(context, cn);
        }
    }

    /**
     * Reads "password_restrict" through PolicyDispatcher rather than PrefsHelper, which exec
     * writes to.
     */
    public static boolean isInstalledPolicy(Context context) {
        return PolicyDispatcher.getPolicyBoolean(context, "password_restrict", false);
    }

    /**
     * Returns -1 when "lock_time" is missing or not an integer, so setLockTime treats it as out of
     * range.
     */
    private int parseLockTime(JSONObject json) {
        int interval;
        try {
            interval = json.getInt("lock_time");
        } catch (JSONException e) {
            interval = -1;
            Logger.errorWithCause("invalid param  [interval]:", e);
        }
        return interval;
    }

    private void setLockTime(ComponentName cn, JSONObject json, boolean status) {
        if(status) {
            int interval = parseLockTime(json);
            // Only 0 to 60 minutes is accepted. Other values leave the existing timeout untouched.
            // For example, 15 becomes 15 × 60 × 1000 = 900000 ms, and the long cast keeps the
            // product from overflowing int.
            if(interval >= 0 && interval <= 60) {
                DevicePolicyUtil.saveScreenLockInterval(context, interval);
                DevicePolicyUtil.setMaxTimeToLock(context, cn, (long) interval * 60 * 1000);
            }
        } else {
            clearLockTime(cn);
        }
    }

    private void setPasswordMinimumLength(ComponentName cn, JSONObject json) {
        // A missing key yields "-1", which skips the update. A non-numeric value throws
        // NumberFormatException, and exec's outer catch turns it into a failure.
        int num = Integer.parseInt(BundleJson.getStringOrDefault(json, "minLength", String.valueOf(-1)));
        if (num != -1) {
            DevicePolicyUtil.savePasswordMinLength(context, num);
            DevicePolicyUtil.applyPasswordMinLengthTo(context, cn, devicePolicyManager);
        }
    }

    private void setPasswordQuality(ComponentName cn, JSONObject json) {
        // A missing "quality" maps to "DEFAULT", and therefore to -1. The stored quality then
        // stays as it is.
        int qlevel = valueof(BundleJson.getStringOrDefault(json, "quality", "DEFAULT"));
        if (qlevel != -1) {
            Logger.debug("Set Quality:" + qlevel);
            DevicePolicyUtil.savePasswordQuality(context, qlevel);
            DevicePolicyUtil.applyPasswordQualityTo(context, cn, devicePolicyManager);
        }
    }

    /**
     * Matches names case-insensitively. Empty, "DEFAULT" and unknown names all return -1, which
     * callers read as "leave unchanged".
     */
    public static int valueof(String value) {
        if (TextUtils.isEmpty(value) || (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("DEFAULT"))) {
            return -1;
        }
        if (value.equalsIgnoreCase("ALPHABETIC")) {
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
        } else if (value.equalsIgnoreCase("ALPHANUMERIC")) {
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        } else if (value.equalsIgnoreCase("NUMERIC")) {
            return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        } else if (value.equalsIgnoreCase("SOMETHING")) {
            return DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
        } else if (value.equalsIgnoreCase("UNSPECIFIED")) {
            return DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        } else {
            return -1;
        }

    }

    @Override
    public void exec(ProfileContentItem profileContentItem) {
        String param = profileContentItem.getParam();
        if (TextUtils.isEmpty(param)) {
            ProfileStatusUpdater.failWithMessage(profileContentItem, "param is empty.");
        } else {
            Logger.debug("ALPHABETIC   :" + DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
            Logger.debug("ALPHANUMERIC :" + DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
            Logger.debug("NUMERIC      :" + DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
            Logger.debug("SOMETHING    :" + DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
            Logger.debug("UNSPECIFIED  :" + DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);

            try {
                Logger.debug(param);
                ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
                JSONObject json = new JSONObject(param);
                // True unless "status" is present and not true. A missing key, or {"status":true},
                // enables the policy.
                boolean status = !(json.has("status") && !json.optBoolean("status"));

                if (!status) {
                    // Disabling rewrites the parameter to neutral values, so the same apply steps
                    // below clear each setting instead of needing a separate path.
                    json.put("quality", "UNSPECIFIED");
                    json.put("minLength", 0);
                    json.put("available_period", 0);
                    json.put("reuse_count", 0);
                    PrefsHelper.putBoolean(context, "password_restrict", false);
                } else {
                    PrefsHelper.putBoolean(context, "password_restrict", true);
                }

                // After a disable, "available_period" is 0, so optString returns "0". Because that
                // string is not empty, this branch is also taken in that case.
                if(!TextUtils.isEmpty(json.optString("available_period"))) {
                    PrefsHelper.putBoolean(context, "should_remove_admin", true);
                    DevicePolicyUtil.removeAdminIfNeeded(context);
                } else {
                    PrefsHelper.putBoolean(context, "should_remove_admin", false);
                }

                // Quality is applied before minimum length.
                setPasswordQuality(cn, json);
                setPasswordMinimumLength(cn, json);

                try {
                    String available_period = json.optString("available_period");
                    if (TextUtils.isEmpty(available_period)) {
                        available_period = "0";
                    }

                    // Period parsing is left to DevicePolicyUtil. An unset period becomes "0".
                    DevicePolicyUtil.setPasswordExpirationTimeout(context, cn, devicePolicyManager, available_period);
                } catch (NumberFormatException e) {
                    // A bad number fails the item and returns early. Reuse count and lock time are
                    // then not applied, but flags written above remain.
                    ProfileStatusUpdater.failWithMessage(profileContentItem, e.getMessage());
                    return;
                } catch (Exception e) {
                    Logger.warnWithCause(e.getLocalizedMessage(), e);
                    // Any other failure is only logged. It forces "should_remove_admin" on, and
                    // the remaining steps continue.
                    PrefsHelper.putBoolean(context, "should_remove_admin", true);
                }


                // An absent reuse count becomes "0".
                String reuse_count = json.optString("reuse_count");
                if (TextUtils.isEmpty(reuse_count)) {
                    reuse_count = "0";
                }

                DevicePolicyUtil.setPasswordHistoryLength(context, cn, devicePolicyManager, reuse_count);

                // ロックするまでの時間を設定
                setLockTime(cn, json, status);

                // Reads the stored quality, treating it as UNSPECIFIED if none is stored.
                int qualityToSet = PrefsHelper.getInt(context, "device_policy_password_quality", DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                // isNotEnforceable is true when the admin is active and either no password reset
                // is required or the quality is UNSPECIFIED. With an inactive admin it is false,
                // so an enabled policy always asks for a password update.
                boolean isNotEnforceable = DevicePolicyUtil.isAdminActive2(context) && (!PolicyScheduler.isPasswordResetRequired(context) || qualityToSet == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                if(status && !isNotEnforceable) {
                    PrefsHelper.putBoolean(context, "notify_update_password", true);
                } else {
                    PrefsHelper.putBoolean(context, "notify_update_password", false);
                }

                // Reached only when every step above ran without an exception other than those
                // caught in the expiry block.
                ProfileStatusUpdater.markSucceeded(profileContentItem);

            } catch (Exception e) {
                ProfileStatusUpdater.failWithMessage(profileContentItem, e.getMessage());
            }

        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "notify_update_password", false);
        PrefsHelper.putBoolean(context, "password_restrict", false);
        PrefsHelper.putBoolean(context, "should_remove_admin", false);
        // Stores -1 here, whereas clearLockTime stores 0.
        DevicePolicyUtil.saveScreenLockInterval(context, -1);
        DevicePolicyUtil.resetPasswordPolicy(context);
    }
}
