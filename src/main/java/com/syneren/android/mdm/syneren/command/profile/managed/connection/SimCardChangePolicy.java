/*
 * Watches the SIM for a change of phone number against the number recorded when the policy was
 * applied. executeEnabled needs the phone-state or phone-numbers permission and records the
 * current number and carrier as both the assigned and the current values in SimCardChangePolicy2.
 * The static checkSimChanged reads the SIM again, retries readings that look incomplete up to a
 * session limit, reports number changes through PolicyReporter, and sets the violation flag when
 * the number no longer matches the assigned one. The static counters are shared by every caller in
 * the process.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.connection;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import policy.ScreenLockAction;
import policy.SimCardChangePolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.receiver.ShutdownReceiver;

import app.util.BluetoothAndAdminPolicies;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.PhoneInfo;
import app.util.PolicyReporter;
import app.util.RequiredSettingsChecker;

import org.json.JSONObject;

public class SimCardChangePolicy extends AbstractManagedPolicy {

    /**
     * This is the cap on retries in one session. Once failedCount reaches it,
     * needRetrySimCardCheck stops asking for retries and readings are used as they are.
     */
    private static final int MAX_FAIL_COUNT_IN_SESSION = 30;
    /**
     * failedCount counts every retried check, and the three counters below split it by the reading
     * that caused the retry. They last until clearFailedCounts runs.
     */
    private static int failedCount = 0;

    private static int carrierFailedCount = 0;
    private static int numberFailedCount = 0;
    private static int simStateFailedCount = 0;

    /**
     * These are the kinds of SIM reading: the ABSENT, DENIED and GETFAIL marker strings, with
     * INSERTING for an actual number.
     */
    public enum SimState {
        ABSENT,
        DENIED,
        GETFAIL,
        INSERTING
    }

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(ScreenLockAction.block_screen.name())
                || controlType.equals(ScreenLockAction.do_nothing.name())
                || controlType.equals(ScreenLockAction.work_personal_lock.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject policyData) {
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context)) {
            return;
        }

        SimCardChangePolicy2.setSimChangeEnabled(this.context, false);
        SimCardChangePolicy2.setSimControlType(this.context, "");
        SimCardChangePolicy2.setSimChangeViolation(this.context, false);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject policyData) {
        // Where DeviceCapabilities reports that phone numbers need their own permission,
        // READ_PHONE_NUMBERS is required; otherwise READ_PHONE_STATE is.
        if ((!DeviceCapabilities.requiresPhoneNumbersPermission() && !RequiredSettingsChecker.isPermissionGranted(this.context, Manifest.permission.READ_PHONE_STATE))
                || (DeviceCapabilities.requiresPhoneNumbersPermission() && !RequiredSettingsChecker.isPermissionGranted(this.context, Manifest.permission.READ_PHONE_NUMBERS))) {
            // The failure is reported here because exec writes no status when executeEnabled
            // returns false. exec then calls reset().
            ProfileStatusUpdater.failWithMessage(profileContentItem, "SimCardChangePolicy failed, because permission is not granted.");
            return false;
        }

        String carrier;
        String phoneNumber;

        int simState = PhoneInfo.getSimState2(this.context);
        // With no SIM, the ABSENT marker is recorded for both values. With a SIM, the number must
        // be readable or the policy fails, while an empty carrier is accepted.
        if(simState != TelephonyManager.SIM_STATE_ABSENT) {
            String phoneNumRaw = PhoneInfo.getLine1Number2(this.context);

            carrier = PhoneInfo.getNetworkOperatorName2(this.context);

            if (TextUtils.isEmpty(phoneNumRaw)) {
                ProfileStatusUpdater.failWithMessage(profileContentItem, "SimCardChangePolicy failed, because phone number is empty.");
                return false;
            } else {
                phoneNumber = getConvertPhoneNumber(phoneNumRaw);
            }
        } else {
            carrier = "ABSENT";
            phoneNumber = "ABSENT";
        }

        // The assigned and current values start equal, so a later check reports only if its
        // reading differs from this one or force is set.
        SimCardChangePolicy2.setSimAssignedPhoneNumber(this.context, phoneNumber);
        SimCardChangePolicy2.setSimCurrentPhoneNumber(this.context, phoneNumber);
        SimCardChangePolicy2.setSimAssignedCarrier(this.context, carrier);
        SimCardChangePolicy2.setSimCurrentCarrier(this.context, carrier);
        SimCardChangePolicy2.setSimChangeEnabled(this.context, true);
        SimCardChangePolicy2.setSimControlType(this.context, controlType);

        return true;
    }

    @Override
    public void saveUri(String uri) {
        SimCardChangePolicy2.setSimChangeUri(this.context, uri);
    }

    @Override
    public void resetUri() {
        SimCardChangePolicy2.setSimChangeUri(this.context, "");
    }

    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context)) {
            return;
        }

        SimCardChangePolicy2.setSimChangeEnabled(this.context, false);
        SimCardChangePolicy2.setSimControlType(this.context, "");
        SimCardChangePolicy2.setSimChangeUri(this.context, "");
        SimCardChangePolicy2.setSimChangeViolation(this.context, false);
    }

    public static void checkSimChanged(Context context, boolean force) {

        if (ShutdownReceiver.isShuttingDown) {
            return;
        }

        boolean simChangeFlag = SimCardChangePolicy2.isSimChangeEnabled(context, false);
        // With the policy off, a leftover violation flag is cleared, but only where
        // isDeviceOwnerApp2, hasDisableWifiPermission or isOrgOwnedProfileOwner holds.
        if (!simChangeFlag) {
            // reset Sim card change Violation status
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context) || BluetoothAndAdminPolicies.hasDisableWifiPermission(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                boolean violationFlag = SimCardChangePolicy2.isSimChangeViolation(context, false);

                if (violationFlag) {
                    SimCardChangePolicy2.setSimChangeViolation(context, false);
                }
            }
            return;
        }

        int simState = PhoneInfo.getSimState2(context);
        String carrier;
        String phoneNumber;
        // Permission is checked before the SIM state, so a denied permission yields DENIED markers
        // even when no SIM is present.
        if ((!DeviceCapabilities.requiresPhoneNumbersPermission() && !RequiredSettingsChecker.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE))
                || (DeviceCapabilities.requiresPhoneNumbersPermission() && !RequiredSettingsChecker.isPermissionGranted(context, Manifest.permission.READ_PHONE_NUMBERS))) {
            carrier = "DENIED";
            phoneNumber = "DENIED";
        } else if(simState == TelephonyManager.SIM_STATE_ABSENT) {
            carrier = "ABSENT";
            phoneNumber = "ABSENT";
        } else {
            // Empty number or carrier readings become the GETFAIL marker, so needRetrySimCardCheck
            // can tell a failed read from a real value.
            String phoneNumRaw = PhoneInfo.getLine1Number2(context);

            if (TextUtils.isEmpty(phoneNumRaw)) {
                phoneNumber = "GETFAIL";
            } else {
                phoneNumber = getConvertPhoneNumber(phoneNumRaw);
            }

            carrier = PhoneInfo.getNetworkOperatorName2(context);
            if (TextUtils.isEmpty(carrier)) {
                carrier = "GETFAIL";
            }
        }

        // A retry skips everything below, including clearFailedCounts, so the counts build up
        // across calls until a check goes through.
        if(needRetrySimCardCheck(simState, carrier, phoneNumber)){
            return;
        }

        String currectPhoneNumber = SimCardChangePolicy2.getSimCurrentPhoneNumber(context, "");
        String currectCarrier = SimCardChangePolicy2.getSimCurrentCarrier(context, "");
        String assignPhoneNumber = SimCardChangePolicy2.getSimAssignedPhoneNumber(context, "");

        // For example, with assigned 5551234, current 5551234 and a new reading of 5559999, the
        // change is reported as a mismatch and current becomes 5559999. The next call with the
        // same reading then sends nothing unless force is true. A carrier change with the same
        // number is not reported.
        if (force || !currectPhoneNumber.equals(phoneNumber)) {
            boolean match = phoneNumber.equals(assignPhoneNumber);
            String assignCarrier = SimCardChangePolicy2.getSimAssignedCarrier(context, "");
            SimCardChangePolicy2.setSimCurrentPhoneNumber(context, phoneNumber);
            SimCardChangePolicy2.setSimCurrentCarrier(context, carrier);

            PolicyReporter.sendSimCardChangeStatus(context,
                    !match,
                    currectCarrier,
                    currectPhoneNumber,
                    carrier,
                    phoneNumber,
                    assignCarrier,
                    assignPhoneNumber,
                    simState,
                    carrierFailedCount,
                    numberFailedCount,
                    simStateFailedCount);
        }

        boolean violationFlag = false;
        // A violation needs a control type other than do_nothing and a number that differs from
        // the assigned one and is not DENIED. ABSENT or GETFAIL readings that differ from the
        // assigned number do count.
        if ((!SimCardChangePolicy2.getSimControlType(context, "").equals(ScreenLockAction.do_nothing.name()))
                && (!phoneNumber.equals(assignPhoneNumber)
                && !phoneNumber.equals("DENIED"))) {
            violationFlag = true;
        }

        boolean currentViolationFlag = SimCardChangePolicy2.isSimChangeViolation(context, false);
        // The stored flag is written only when it changes, and only under the same role check used
        // above; otherwise it keeps its old value.
        if (currentViolationFlag != violationFlag) {
            // update Sim card change Violation status
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context) || BluetoothAndAdminPolicies.hasDisableWifiPermission(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                SimCardChangePolicy2.setSimChangeViolation(context, violationFlag);
            }
        }

        clearFailedCounts();
    }

    public SimCardChangePolicy(Context context){
        super(context);
    }

    public static void clearFailedCounts(){
        failedCount = 0;
        carrierFailedCount = 0;
        numberFailedCount = 0;
        simStateFailedCount = 0;
    }

    public static int getFailedCount() {
        return failedCount;
    }

    public static int getCarrierFailedCount() {
        return carrierFailedCount;
    }

    public static int getNumberFailedCount() {
        return numberFailedCount;
    }

    public static int getSimStateFailedCount() {
        return simStateFailedCount;
    }

    /**
     * Null, empty and marker inputs pass through unchanged. Any other number has its dashes
     * removed and is trimmed, so 555-123-4567 becomes 5551234567.
     */
    public static String getConvertPhoneNumber(String phoneNumber){
        if(TextUtils.isEmpty(phoneNumber)
                || phoneNumber.equals("ABSENT")
                || phoneNumber.equals("DENIED")
                || phoneNumber.equals("GETFAIL")){
            return phoneNumber;
        } else {
            return phoneNumber
                    .replaceAll("-", "")
                    .trim();
        }
    }

    /**
     * An empty or null reading gives GETFAIL, each marker gives its own state, and any other
     * string is treated as a number and gives INSERTING.
     */
    public static SimState getSimCardInfo(String result){
        if(TextUtils.isEmpty(result)){
            return SimState.GETFAIL;
        }

        switch (result) {
            case "ABSENT": {
                return SimState.ABSENT;
            }
            case "DENIED": {
                return SimState.DENIED;
            }
            case "GETFAIL": {
                return SimState.GETFAIL;
            }
            default: {
                return SimState.INSERTING;
            }
        }
    }

    /**
     * Decides whether a reading is too incomplete to act on. The tests run in the order absent
     * SIM, failed carrier, failed number, and only the first match raises its counter along with
     * failedCount. For example, with failedCount at 29, an absent SIM returns true and raises it
     * to 30. The next absent reading returns false and is processed.
     */
    public static boolean needRetrySimCardCheck(int simState, String carrier, String phoneNumber){

        if(failedCount >= MAX_FAIL_COUNT_IN_SESSION) {
            return false;
        }

        boolean retry = false;

        if(simState == TelephonyManager.SIM_STATE_ABSENT){
            retry = true;
            simStateFailedCount++;
        }

        if(!retry && carrier.equals("GETFAIL")){
            retry = true;
            carrierFailedCount++;
        }

        if(!retry && phoneNumber.equals("GETFAIL")){
            retry = true;
            numberFailedCount++;
        }

        if(retry) {
            failedCount++;
        }

        return retry;
    }
}
