/*
 * Configures device policy-violation reporting and provides helpers that report SD card and USB
 * violations. exec derives the check flag from whether uri is non-empty, stores it with the lock
 * interval and uri, empties the violation date, and succeeds for any parseable param. The two
 * helpers read that flag together with each policy's own URI to decide whether to report at all.
 * reset sends false for both policies while the flag is still on, then clears all four
 * preferences.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.app;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;
import app.util.PolicyReporter;
import app.util.PrefsHelper;

import policy.ExternalMediaPolicy;
import policy.ExternalStorageAction;
import policy.UsbConnectionPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPolicyViolation extends AbstractProfileCommand {

    /**
     * Reports the SD card policy status.
     *
     * @param context context
     * @param result  status to report
     */
    public static void sendViolationForSD(Context context, boolean result) {
        // report only if either of them is set.
        if (!PrefsHelper.getBoolean(context, "device_violation_check", false) && TextUtils.isEmpty(ExternalMediaPolicy.getExternalMediaUri(context, ""))) {
            // Skips reporting only when device_violation_check is false and the external media URI
            // is empty; a set URI alone is enough to report.
            return;
        }
        // lock is true for every control type except the do_nothing action's name.
        boolean lock = !ExternalMediaPolicy.getExternalMediaControlType(context, "").equals(ExternalStorageAction.do_nothing.name());
        PolicyReporter.sendViolationStatus(context, PolicyReporter.PolicyType.SD_CARD_POLICY, result, lock);
    }

    /**
     * Reports the USB policy status.
     *
     * @param context context
     * @param result  status to report
     */
    public static void sendViolationForUSB(Context context, boolean result) {
        // report only if either of them is set.
        if (!PrefsHelper.getBoolean(context, "device_violation_check", false) && TextUtils.isEmpty(UsbConnectionPolicy2.getUsbConnectionUri(context, ""))) {
            // Same rule as the SD helper, using the USB connection URI instead of the external
            // media URI.
            return;
        }
        PolicyReporter.sendPolicyViolationStatus(context, PolicyReporter.PolicyType.USB_POLICY, result);
    }

    public SetPolicyViolation(Context context) {
        super (context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject json = new JSONObject(item.getParam());
            boolean status = json.optBoolean("status");
            int lock_interval = json.optInt("lock_interval");
            String uri = json.optString("uri");

            // The check flag follows uri alone: {"status":true} without a uri stores false.
            boolean enabled = !TextUtils.isEmpty(uri); // if uri is not blank
            PrefsHelper.putBoolean(context, "device_violation_check", enabled);
            // Only logged here; a missing or negative lock_interval reads as 0 or less and takes
            // the second branch, and the value is stored unchanged.
            if (lock_interval > 0) {
                Logger.debug("Display the device lock dialog");
            } else {
                Logger.debug("Don't display the device lock dialog");
            }
            PrefsHelper.putInt(context, "device_violation_lock_interval", lock_interval);

            PrefsHelper.putString(context, "device_violation_uri", uri);

            PrefsHelper.putString(context, "device_violation_date", "");
            ProfileStatusUpdater.markSucceeded(item);
        } catch (JSONException e1) {
            ProfileStatusUpdater.failWithMessage(item , "json parse error");
        }
    }

    @Override
    public void reset() {
        // The reports must go out before device_violation_check is cleared, since both helpers
        // skip reporting when the flag is false and their policy URI is empty.
        if (PrefsHelper.getBoolean(context, "device_violation_check", false)) {
            sendViolationForSD(context, false);
            sendViolationForUSB(context, false);
        }
        PrefsHelper.putBoolean(context, "device_violation_check", false);
        PrefsHelper.putInt(context, "device_violation_lock_interval", 0);
        PrefsHelper.putString(context, "device_violation_date", "");
        PrefsHelper.putString(context, "device_violation_uri", "");

    }
}
