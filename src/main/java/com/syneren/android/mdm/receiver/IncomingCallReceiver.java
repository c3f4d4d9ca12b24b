/*
 * Attaches a call-state listener that runs the emergency device policy when the phone rings.
 * onReceive checks READ_PHONE_STATE, and READ_PHONE_NUMBERS too where DeviceCapabilities requires
 * it. It then registers the listener with TelephonyManager once per receiver instance. The
 * listener converts the ringing number and passes it to EmergencyDevicePolicy, throttled through
 * the static lastCallTime.
 */
package com.syneren.android.mdm.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syneren.android.mdm.syneren.command.profile.managed.security.EmergencyDevicePolicy;

import app.util.DeviceCapabilities;
import app.util.RequiredSettingsChecker;
import app.util.Logger;

public class IncomingCallReceiver extends BroadcastReceiver {
    /**
     * Earliest time at which a ringing event may trigger the policy again. A value of 0 lets the
     * next ring through, and any non-ringing state resets it to 0.
     */
    private static long lastCallTime = 0;

    /**
     * Null until the first broadcast that has the permissions; the null check keeps one receiver
     * instance from registering twice.
     */
    private CallStateListener phoneStateListener;

    private class CallStateListener extends PhoneStateListener {
        private Context context;

        public CallStateListener(Context context) {
            this.context = context;
        }

        private synchronized void handleCallerNumber(String number) {
            long currentTime = System.currentTimeMillis();
            // Emergency policy runs at most once per minute while ringing
            if (this.context != null && IncomingCallReceiver.lastCallTime < currentTime) {
                // Moves the gate one minute ahead. A ring at time t triggers the policy, and
                // further ringing events before t+60000 are ignored unless an idle or off-hook
                // state resets the gate first.
                IncomingCallReceiver.lastCallTime = currentTime + 60 * 1000;
                EmergencyDevicePolicy.executeEmergencyPolicy(this.context, number);
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if( state == TelephonyManager.CALL_STATE_RINGING){
                handleCallerNumber(EmergencyDevicePolicy.getConvertPhoneNumber(incomingNumber));
            } else {
                IncomingCallReceiver.lastCallTime = 0;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean permissionGranted = RequiredSettingsChecker.isPermissionGranted(context,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionGranted && DeviceCapabilities.requiresPhoneNumbersPermission()) {
                permissionGranted = RequiredSettingsChecker.isPermissionGranted(context,
                        Manifest.permission.READ_PHONE_NUMBERS);
            }
            if (!permissionGranted) {
                return;
            }
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneStateListener == null) {
                phoneStateListener = new CallStateListener(context);
                telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Logger.errorWithCause("IncomingCallReceiver onReceive Error", e);
        }
    }
}
