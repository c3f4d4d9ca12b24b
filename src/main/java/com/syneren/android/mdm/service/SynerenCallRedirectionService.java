package com.syneren.android.mdm.service;

import android.content.Intent;
import android.net.Uri;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccountHandle;

import app.prefs.OutgoingNumbers;
import app.util.EmergencyNumberChecker;
import app.util.Logger;
import app.util.PolicyReporter;

import com.syneren.android.mdm.activity.OutGoingMessageActivity;

import policy.OutgoingCallPolicy2;
import policy.PolicyDispatcher;

/**
 * Intercepts every outgoing call. Each path through onPlaceCall calls exactly one of
 * placeCallUnmodified or cancelCall, as the platform expects one response per call.
 */
public class SynerenCallRedirectionService extends CallRedirectionService {
    @Override
    public void onPlaceCall(Uri handle, PhoneAccountHandle initialPhoneAccount, boolean allowInteractiveResponse) {
        // If the outgoing-call policy is unset, it counts as disabled, and every call is placed
        // unchanged.
        boolean enabled = OutgoingCallPolicy2.getOutgoingCallEnabled(this, false);
        if (!enabled) {
            placeCallUnmodified();
            return;
        }
        String phoneNumber = handle.getSchemeSpecificPart();
        int listType = PolicyDispatcher.getPolicyInt(this,
                "restrict_outgoing_list_type", -1);
        // Emergency numbers bypass the list check whatever the list type is, so they are never
        // cancelled here.
        boolean emergency = EmergencyNumberChecker.getInstance().isEmergencyNumber(this, phoneNumber);
        if (!emergency && OutgoingNumbers.checkNumber(this, phoneNumber, listType)) {
            cancelCall();
            PolicyReporter.sendPolicyViolationStatus(this, PolicyReporter.PolicyType.OUTGOING_NUMBER_POLICY, true);
            Intent intent = new Intent(this, OutGoingMessageActivity.class);
            // NEW_TASK is required because the activity is started from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_PHONE_NUMBER,
                    phoneNumber);
            startActivity(intent);
        } else {
            if (emergency) {
                Logger.info("Emergency OutGoing Call.");
            }
            placeCallUnmodified();
        }

    }
}
