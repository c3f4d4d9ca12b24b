/*
 * Stores an emergency-device policy from a profile and acts on it later when a call arrives from
 * the configured number. executeEnabled saves the action type, the wipe targets, the normalized
 * trigger number and the display text into EmergencyDevicePolicy2. reset and executeDisabled clear
 * all of it, including the saved URI and the local lock mode. executeEmergencyPolicy is the
 * runtime entry point: if the incoming number equals the stored one, it reports the call and runs
 * one delete helper per listed wipe target, each reporting its own result through PolicyReporter.
 * It then either wipes the device or, for a device owner, enters local lock mode.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import policy.EmergencyDevicePolicy2;
import policy.LockAction;
import policy.ProtectedDataType;
import policy.WipeParameterReader;

import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.EraseDevice;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import java.util.List;

import app.util.BluetoothAndAdminPolicies;
import app.util.DeviceOwnerUtil;
import app.util.PolicyReporter;
import app.util.SdCardCleaner;

import org.json.JSONObject;

/*
 * Carries out emergency device policy.
 */

public class EmergencyDevicePolicy extends AbstractManagedPolicy {
    public static final Uri smsUri = Uri.parse("content://sms/");

    public EmergencyDevicePolicy(Context context) {
        super(context);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject jsonObject) {
        EmergencyDevicePolicy2.setEmergencyDeviceEnabled(context, true);
        EmergencyDevicePolicy2.setEmergencyDeviceControlType(context, controlType);

        // Wipe targets are kept as one string, and executeEmergencyPolicy later tests it by
        // substring matches against ProtectedDataType names.
        EmergencyDevicePolicy2.setEmergencyDeviceWipeTargets(context, WipeParameterReader.getWipeTargets(jsonObject));
        // The number is normalized before it is stored. For example, ' 090-1234-5678 ' loses its
        // hyphens to become ' 09012345678 ' and is then trimmed to '09012345678'. Incoming calls
        // must equal this stored form.
        String phoneNumber = getConvertPhoneNumber(WipeParameterReader.getPhoneNumber(jsonObject));
        EmergencyDevicePolicy2.setEmergencyDevicePhoneNumber(context, phoneNumber);

        EmergencyDevicePolicy2.setEmergencyDeviceDisplayMessage(context, WipeParameterReader.getDisplayMessage(jsonObject));
        EmergencyDevicePolicy2.setEmergencyDeviceDisplayPhoneNumber(context, WipeParameterReader.getDisplayPhoneNumber(jsonObject));
        return true;
    }

    @Override
    public void reset() {
        // Every field is cleared, including the URI and local lock mode that executeEnabled does
        // not set, so a later enable starts from empty state.
        EmergencyDevicePolicy2.setEmergencyDeviceEnabled(context, false);
        EmergencyDevicePolicy2.setEmergencyDeviceControlType(context, "");
        EmergencyDevicePolicy2.setEmergencyDeviceWipeTargets(context, "");
        EmergencyDevicePolicy2.setEmergencyDevicePhoneNumber(context, "");
        EmergencyDevicePolicy2.setEmergencyDeviceDisplayMessage(context, "");
        EmergencyDevicePolicy2.setEmergencyDeviceDisplayPhoneNumber(context, "");
        EmergencyDevicePolicy2.setEmergencyDeviceUri(context, "");
        EmergencyDevicePolicy2.setEmergencyLocalLockMode(context, false);
    }

    /**
     * Removes every hyphen, then trims outer whitespace. Null or empty input is returned
     * unchanged, so callers may get null back.
     */
    public static String getConvertPhoneNumber(String incomingNumber) {
        if (!TextUtils.isEmpty(incomingNumber)) {
            incomingNumber = incomingNumber.replaceAll("-", "").trim();
        }
        return incomingNumber;
    }

    public static void executeEmergencyPolicy(Context context, String incomingNumber) {
        // An absent stored number reads as the empty string, which never equals a non-empty
        // incoming number, so nothing runs when no number is configured. The incoming number is
        // compared as given and is not normalized here.
        String policyNumber = EmergencyDevicePolicy2.getEmergencyDevicePhoneNumber(context, "");

        // A null or empty incoming number stops here, before any comparison or report.
        if (TextUtils.isEmpty(incomingNumber)) {
            return;
        }

        // If the incoming numbers are inconsistent, it is not processed
        if (!policyNumber.equals(incomingNumber)) {
            return;
        }

        // The matching call is reported before any deletion, with a null data type because it
        // concerns no single target.
        PolicyReporter.sendEmergencyDeviceStatus(
                context,
                true,
                null,
                incomingNumber,
                "received_incoming_call"
        );

        // Each check below is a substring test on the stored target string, so several targets can
        // fire in one call. They always run in this fixed order, whatever their order in the
        // stored value.
        String wipeTargets = EmergencyDevicePolicy2.getEmergencyDeviceWipeTargets(context, "");

        if (wipeTargets.contains(ProtectedDataType.sms_histories.name())) {
            deleteSms(context, incomingNumber);
        }

        if (wipeTargets.contains(ProtectedDataType.device_storage.name())) {
            deleteExternalStorage(context, incomingNumber);
        }
        if (wipeTargets.contains(ProtectedDataType.call_histories.name())) {
            deleteCallLog(context, incomingNumber);
        }
        if (wipeTargets.contains(ProtectedDataType.calendar_events.name())) {
            deleteCalendarData(context, incomingNumber);
        }
        if (wipeTargets.contains(ProtectedDataType.physical_external_media.name())) {
            deleteSdCardStorage(context, incomingNumber);
        }
        if (wipeTargets.contains(ProtectedDataType.contacts.name())) {
            deleteContactsData(context, incomingNumber);
        }
        if (wipeTargets.contains(ProtectedDataType.wifi_settings.name())) {
            deleteWifiInformation(context, incomingNumber);
        }

        // The lock action runs only after all data deletions. device_wipe erases the device, and
        // device_lock applies only when this app is device owner. Any other value, such as
        // do_nothing, adds no further step.
        String lockAction = EmergencyDevicePolicy2.getEmergencyDeviceControlType(context, "");
        if (lockAction.equals(LockAction.device_wipe.name())) {
            EraseDevice.wipeForEmergencyDevicePolicy(context);
        } else if (lockAction.equals(LockAction.device_lock.name())) {
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                PolicyReporter.sendEmergencyDeviceStatus(
                        context,
                        true,
                        null,
                        incomingNumber,
                        "controlled"
                );

                // Local lock mode is stored first, then DeviceLockActivity is asked to update.
                // reset clears this mode again.
                EmergencyDevicePolicy2.setEmergencyLocalLockMode(context, true);
                DeviceLockActivity.updateDeviceLock(context);
            }
        }
    }

    public static void deleteSms(Context context, String incomingNumber) {
        // SMS data is not deleted; the result is always reported as a failure.
        PolicyReporter.sendEmergencyDeviceStatus(
                context,
                false,
                ProtectedDataType.sms_histories.name(),
                incomingNumber,
                "removed_data"
        );
    }

    /**
     * Deletes the primary external storage directory and reports whether SdCardCleaner succeeded.
     */
    private static void deleteExternalStorage(Context context, String incomingNumber) {
        String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        boolean deleteResult = SdCardCleaner.deletePath(context, externalStoragePath);

        PolicyReporter.sendEmergencyDeviceStatus(
                context,
                deleteResult,
                ProtectedDataType.device_storage.name(),
                incomingNumber,
                "removed_data"
        );
    }

    private static void deleteCallLog(Context context, String incomingNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        // A null selection deletes every call log row. Any non-negative count is reported as
        // success, including zero when the log is already empty.
        int count = contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null);

        PolicyReporter.sendEmergencyDeviceStatus(
                context,
                count >=0,
                ProtectedDataType.call_histories.name(),
                incomingNumber,
                "removed_data"
        );
    }

    private static void deleteCalendarData(Context context, String incomingNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        // Deletes all calendars with no filter. As with call logs, a count of zero still reports
        // success.
        int count = contentResolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);

        PolicyReporter.sendEmergencyDeviceStatus(
                context,
                count >=0,
                ProtectedDataType.calendar_events.name(),
                incomingNumber,
                "removed_data"
        );
    }

    private static void deleteSdCardStorage(Context context, String incomingNumber) {
        // Two paths. With this permission, the platform wipe of external SD cards runs once and
        // one result is reported, true only if at least one SD card path was found. Otherwise each
        // SD card path is deleted separately with one report per path, so no report is sent when
        // there are no SD cards.
        if (BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
            boolean deleteResult = false;

            List<String> sdCardPaths = SdCardCleaner.getSdCardPaths(context);
            if (sdCardPaths.size() > 0) {
                BluetoothAndAdminPolicies.wipeExternalSdCard2(context);
                deleteResult = true;
            }

            PolicyReporter.sendEmergencyDeviceStatus(
                    context,
                    deleteResult,
                    ProtectedDataType.physical_external_media.name(),
                    incomingNumber,
                    "removed_data"
            );
        } else {
            List<String> sdCardPaths = SdCardCleaner.getSdCardPaths(context);
            for (String sdCardPath : sdCardPaths) {
                boolean deleteResult = SdCardCleaner.deletePath(context, sdCardPath);
                PolicyReporter.sendEmergencyDeviceStatus(
                        context,
                        deleteResult,
                        ProtectedDataType.physical_external_media.name(),
                        incomingNumber,
                        "removed_data"
                );
            }
        }
    }

    private static void deleteContactsData(Context context, String incomingNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        // Deletes all rows of the contacts Data table; a count of zero or more is reported as
        // success.
        int count = contentResolver.delete(ContactsContract.Data.CONTENT_URI, null, null);

        PolicyReporter.sendEmergencyDeviceStatus(
                context,
                count >=0,
                ProtectedDataType.contacts.name(),
                incomingNumber,
                "removed_data"
        );
    }

    private static void deleteWifiInformation(Context context, String incomingNumber) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getConfiguredNetworks may return null. In that case nothing is removed and bSuccess
        // stays true, so success is reported.
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        boolean bSuccess = true;
        if (networks != null) {
            for (WifiConfiguration wc : networks) {
                wifi.disableNetwork(wc.networkId);
                wifi.removeNetwork(wc.networkId);
            }

            // The configuration is saved after all removals. Success is judged by re-reading the
            // list and is true only if no configured network remains.
            wifi.saveConfiguration();

            if (wifi.getConfiguredNetworks().isEmpty()) {
                bSuccess = true;
            } else {
                bSuccess = false;
            }
        }

        PolicyReporter.sendEmergencyDeviceStatus(
                context,
                bSuccess,
                ProtectedDataType.wifi_settings.name(),
                incomingNumber,
                "removed_data"
        );
    }

    @Override
    public void resetUri() {
        EmergencyDevicePolicy2.setEmergencyDeviceUri(context, "");
    }

    @Override
    public void saveUri(String uri) {
        EmergencyDevicePolicy2.setEmergencyDeviceUri(context, uri);
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject jsonObject) {
        reset();
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts exactly device_lock, device_wipe and do_nothing. With do_nothing,
        // executeEmergencyPolicy performs only the data deletions.
        boolean ret = true;

        if (controlType.equals(LockAction.device_lock.name())) {
            ret = true;
        } else if (controlType.equals(LockAction.device_wipe.name())) {
            ret = true;
        } else if (controlType.equals(LockAction.do_nothing.name())) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }
}
