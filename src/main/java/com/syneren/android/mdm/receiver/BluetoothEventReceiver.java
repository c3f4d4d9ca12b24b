/*
 * Applies the Bluetooth restriction policy when the adapter state changes. If the policy is on and
 * the adapter is enabled, Bluetooth is turned off unless the control type is do_nothing or
 * update_restrict, or headset is an allowed exception. The violation status is then reported,
 * throttled by a static timestamp.
 */
package com.syneren.android.mdm.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import policy.BluetoothPolicy2;
import policy.HeadsetMode;
import policy.PolicyDispatcher;
import policy.RestrictionAction;

import app.util.PolicyReporter;

public class BluetoothEventReceiver extends BroadcastReceiver {
    /**
     * Time of the last enabled-state event seen, shared by every receiver instance in the process;
     * 0 means none yet.
     */
    private static long lastEventTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            if (!PolicyDispatcher.getPolicyBoolean(context, "bluetooth_restrict", false)) {
                return;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (null != adapter && adapter.isEnabled()) {
                // Stays true when the policy lets Bluetooth stay on; otherwise it takes the result
                // of disable().
                boolean violation = true;
                String type = BluetoothPolicy2.getBluetoothControlType(context, "");
                if (!(type.equals(RestrictionAction.do_nothing.name()) ||
                        type.equals(RestrictionAction.update_restrict.name()) ||
                        BluetoothPolicy2.getBluetoothExceptions(context, "").contains(HeadsetMode.headset.name()))) {
                    violation = adapter.disable();
                }
                long currentTime = System.currentTimeMillis();
                // Report at most once per 500 ms burst of state changes
                if (lastEventTime == 0 || currentTime > lastEventTime + 500) {
                    PolicyReporter.sendPolicyViolationStatus(context, PolicyReporter.PolicyType.BLUETOOTH_POLICY, violation);
                }
                // Updated on every enabled event, reported or not. Events arriving steadily every
                // 400 ms therefore report only the first one, since each later event is within 500
                // ms of the one before.
                lastEventTime = currentTime;
            }
        }
    }
}
