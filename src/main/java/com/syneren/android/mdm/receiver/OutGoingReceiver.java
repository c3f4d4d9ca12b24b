/*
 * Blocks an outgoing call when the outgoing-number restriction policy is on and the dialed number
 * matches the configured list. Emergency numbers are never blocked, and nothing is done while the
 * call redirection role is active. A blocked call has its number cleared from the ordered
 * broadcast result, a policy violation is reported, and a message screen opens that carries the
 * number.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.activity.OutGoingMessageActivity;

import app.prefs.OutgoingNumbers;

import app.util.EmergencyNumberChecker;
import app.util.RequiredSettingsChecker;
import app.util.PolicyReporter;
import app.util.Logger;

public class OutGoingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action would throw here, so the intent is assumed to always carry one.
        if (!action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            return;
        }

        if (RequiredSettingsChecker.isCallRedirectionRoleActive(context)) {
            // If the call redirection role is active, the call is not blocked here.
            return;
        }

        boolean policyEnable = PolicyDispatcher.getPolicyBoolean(
                context, "restrict_outgoing_state", false);

        if (!policyEnable) {
            return;
        }

        // The number comes from the ordered broadcast's result data, so it includes any change
        // made by earlier receivers; setting it to null below cancels the call.
        String number = getResultData();
        // When no list type is configured, -1 is passed, and checkNumber decides what that means.
        int listType = PolicyDispatcher.getPolicyInt(context, "restrict_outgoing_list_type", -1);
        boolean isEmergencyNumber = EmergencyNumberChecker.getInstance().isEmergencyNumber(context, number);
        // The emergency check is made first, so an emergency number passes even when it matches
        // the list.
        if (!isEmergencyNumber && OutgoingNumbers.checkNumber(context, number, listType)) {
            // prevent the call.
            setResultData(null);

            // report device policy violation.
            PolicyReporter.sendPolicyViolationStatus(context,
                    PolicyReporter.PolicyType.OUTGOING_NUMBER_POLICY, true);

            Intent callIntent = new Intent(context, OutGoingMessageActivity.class);
            // NEW_TASK is required because the activity is started from a receiver context, not
            // from an activity.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
            context.startActivity(callIntent);
        } else if (isEmergencyNumber) {
            Logger.info("Emergency OutGoing Call.");
        }
    }
}
