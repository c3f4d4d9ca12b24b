/*
 * On a tether state change with the tethering restriction policy on, stops USB or Bluetooth
 * tethering unless the control type is do_nothing, then reports whether a violation was found. USB
 * tethering is found by an "rndis" interface among the tethered interfaces. Bluetooth tethering is
 * found by asking BluetoothTethering whether tethering is on. Each type is stopped by its type
 * number through TetheringHelper.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import policy.PolicyDispatcher;
import policy.TetheringPolicy2;
import policy.RestrictionAction2;

import java.lang.reflect.InvocationTargetException;

import app.util.BluetoothTethering;
import app.util.PolicyReporter;
import app.util.TetheringHelper;
import app.util.Logger;

public class TetherStateChangedReceiver extends BroadcastReceiver {

    private boolean disableBluetoothTethering(Context context) {
        TetheringHelper th = TetheringHelper.getInstance();
        try {
            BluetoothTethering bt = BluetoothTethering.getInstance();
            // Returns true only when Bluetooth tethering was on and a stop was requested; a
            // reflection failure is logged and treated as no tethering.
            if (bt.isTetheringOn()) {
                // tethering type 2: Bluetooth
                th.stopTethering(context, 2);
                return true;
            } else {
                return false;
            }
        } catch (InvocationTargetException e) {
            Logger.errorWithCause("Failed to disable bluetooth tethering.", e.getCause());
        }
        return false;
    }

    private boolean disableUsbTethering(Context context) {
        TetheringHelper th = TetheringHelper.getInstance();
        String[] ifaceArray = th.getTetheredIfaces(context);
        // Each interface containing "rndis" triggers its own stop request, so two matches call
        // stopTethering twice; the result is true if any matched.
        if (ifaceArray.length > 0) {
            boolean isDetect = false;
            for (String iface : ifaceArray) {
                if (iface.contains("rndis")) {
                    isDetect = true;
                    // tethering type 1: USB
                    th.stopTethering(context, 1);
                }
            }
            return isDetect;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("android.net.conn.TETHER_STATE_CHANGED".equals(action)) {
            boolean hasViolation = false;
            boolean tetheringPolicyEnable = PolicyDispatcher.getPolicyBoolean(
                        context, "tethering_restrict", false);
            // Disable tethering.
            if (tetheringPolicyEnable) {
                String uri = TetheringPolicy2.getTetheringControlType(context, "");
                if (!uri.equals(RestrictionAction2.do_nothing.name())) {
                    // Because of the short-circuit, when USB tethering is found, Bluetooth is
                    // neither checked nor stopped on this broadcast.
                    if (disableUsbTethering(context)
                            || disableBluetoothTethering(context)) {
                        hasViolation = true;
                    }
                } else {
                    // doNothing
                    hasViolation = true;
                }
                // A status is sent on every broadcast while the policy is on: true with do_nothing
                // no matter what is tethered, otherwise true only if something was stopped.
                PolicyReporter.sendPolicyViolationStatus(
                        context, PolicyReporter.PolicyType.TETHERING_POLICY, hasViolation);
            }
        }
    }
}
