/*
 * Logs USB state broadcasts, showing the configured, connected, MTP and PTP flags, and reads the
 * usb_restrict policy flag without using its value. Any exception in this handling is logged as
 * unsupported.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import policy.PolicyDispatcher;

import app.util.Logger;

public class UsbBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Logger.debug("UsbBroadcastReceiver:" + action);
        try {
            if (TextUtils.equals(action, "android.hardware.usb.action.USB_STATE")) {
                // getExtras may be null, and then getBoolean throws a NullPointerException that
                // the catch below logs; a missing key reads as false.
                BaseBundle extras = intent.getExtras();
                Logger.debug("USB_CONFIGURED:"
                        + extras.getBoolean("configured"));
                Logger.debug("USB_CONNECTED:"
                        + extras.getBoolean("connected"));
                Logger.debug("USB_FUNCTION_MTP:"
                        + extras.getBoolean("mtp"));
                Logger.debug("USB_FUNCTION_PTP:"
                        + extras.getBoolean("ptp"));
                PolicyDispatcher.getPolicyBoolean(
                        context, "usb_restrict", false);
            }
        } catch (Exception e) {
            Logger.error("USB not yet supported");
        }
    }
}
