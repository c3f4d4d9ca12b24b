/*
 * Builds a read-only status screen that shows, for each device-management policy, the stored
 * policy settings next to the state currently reported by the device. onCreate inflates the
 * layout, gets DevicePolicyManager and UserManager, and builds the admin component;
 * refreshAllPolicyViews then calls one update method per policy. Switch-style rows go through
 * bindPolicyRow, which sets a switch and a status label from one boolean and can attach a button
 * that opens the matching system screen through launchIntent. Detail-style policies fill text
 * fields with an enabled label, a control-type label matched against enum constant names, and live
 * DevicePolicyManager values. Every update reads the managers and the admin component, so those
 * fields must be set before the first refresh.
 */
package com.syneren.android.mdm.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import policy.SettingsApplication;
import policy.ManagedRestrictOption;
import policy.WipeAction;
import policy.WorkScreenCapture;
import policy.ViolationAction;
import policy.UnknownSourcesPolicy;
import policy.UninstallAppsRestriction;
import policy.AgentDeletePolicy;
import policy.ExternalStorageAction;
import policy.StorageEncryptionPolicy2;
import policy.RestrictionAction;
import policy.EmergencyDevicePolicy2;
import policy.SystemUpdatePolicy2;
import policy.PowerSaveModePolicy;
import policy.TetheringPolicy2;
import policy.UnknownSourcesPolicy2;
import policy.UserAddPolicy2;
import policy.UserRemovePolicy2;
import policy.WifiConnectionPolicy2;
import policy.ComplianceAction;
import policy.EncryptionAction;
import policy.ScreenCaptureRestriction;
import policy.RestrictionAction2;
import policy.RestrictionScope;
import policy.WorkAndroidBeamPolicy2;
import policy.RestrictOrIgnore;
import policy.AccountModifyPolicy2;
import policy.RestrictOnly;
import policy.WorkAppUninstallPolicy;
import policy.FailedPasswordPolicy;
import policy.PasswordPolicy2;
import policy.ControlOption;
import policy.ExternalMediaPolicy;
import policy.BluetoothPolicy2;
import policy.RuntimePermissionPolicy2;
import policy.ClipboardPolicy2;

import com.syneren.android.mdm.R;

public class SettingCheckActivity extends Activity {
    /**
     * Admin receiver component passed to every per-admin DevicePolicyManager getter below
     * (password settings, camera, screen capture, permission policy), so the values shown are the
     * ones this component reports; it is set in onCreate before refreshAllPolicyViews runs.
     */
    private ComponentName adminComponent;

    /**
     * Set in onCreate; answers both the admin-scoped getters and the device-wide queries for
     * storage encryption status and the installed system update policy.
     */
    private DevicePolicyManager devicePolicyManager;

    /** ユーザーマネージャ */
    private UserManager userManager;

    /**
     * Milliseconds per day, 1000*60*60*24 = 86,400,000, which still fits in an int; it turns the
     * password expiration timeout into whole days, e.g. 2,592,000,000 ms / 86,400,000 = 30.
     */
    private static long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    /**
     * Fills three storage encryption fields: the stored enabled flag, the stored control type as a
     * label, and the live encryption status from DevicePolicyManager. The live status is written
     * whatever the flag says, while the control-type field falls back to textP when the policy is
     * disabled.
     */
    private void updateStorageEncryptionPolicyView() {

        EditText enabledEditText = findViewById(R.id.automation_test_storage_encryption_policy_enabled);
        // This one flag decides both the first field's label and whether the control-type field
        // shows a label at all.
        boolean enabled = StorageEncryptionPolicy2.isStorageEncryptionEnabled(this, false);
        enabledEditText.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText controlTypeEditText = findViewById(R.id.automation_test_storage_encryption_policy_control_type);

        String controlType = StorageEncryptionPolicy2.getStorageEncryptionControlType(this, "");
        String status = "";

        EditText encrypyionStatusEditTxt = findViewById(R.id.automation_test_storage_encryption_policy_status);
        int encryptionStatus = getStorageEncryptionStatus();

        // Six ENCRYPTION_STATUS constants are handled and there is no default, so any other value
        // leaves status as the empty string set above.
        switch (encryptionStatus) {
            case DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED:
                // The unsupported status shares textSlotI with the do_nothing control type further
                // down.
                status = PolicyTextConstants.textSlotI;
                break;
            case DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE:
                status = PolicyTextConstants.encryptionStatusInactive;
                break;
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING:
                status = PolicyTextConstants.encryptionStatusActivating;
                break;
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE:
                status = PolicyTextConstants.encryptionStatusActive;
                break;
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY:
                status = PolicyTextConstants.encryptionStatusActiveDefaultKey;
                break;
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER:
                status = PolicyTextConstants.encryptionStatusActivePerUser;
                break;
        }

        // Starts as the same label as the enabled field and is replaced only when the stored
        // string equals an EncryptionAction constant name exactly, e.g. "encryption" gives
        // textSlotH and "do_nothing" gives textSlotI.
        String controlTypeText = enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB;

        if (controlType.equals(EncryptionAction.encryption.name())) {
            controlTypeText = PolicyTextConstants.textSlotH;
        } else if (controlType.equals(EncryptionAction.do_nothing.name())) {
            controlTypeText = PolicyTextConstants.textSlotI;
        }

        // A disabled policy always shows textP here, whatever control type is stored.
        controlTypeEditText.setText(enabled ? controlTypeText : PolicyTextConstants.textP);
        encrypyionStatusEditTxt.setText(status);
    }


    /**
     * Shows whether the stored system update policy is enabled and, when it is, which
     * SystemUpdatePolicy type is actually installed on the device.
     */
    private void updateSystemUpdatePolicyView() {
        EditText enabledEditText = findViewById(R.id.automation_test_system_update_policy_button_enabled);
        boolean enabled = SystemUpdatePolicy2.isSystemUpdateEnabled(this, false);
        enabledEditText.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText controlTypeEditText = findViewById(R.id.automation_test_system_update_policy_button_control_type);

        // -1 when no policy is installed; see getSystemUpdatePolicyType.
        int policyType = getSystemUpdatePolicyType();

        String status;
        // Automatic maps to textD and postpone to textC; every other value, including -1 for no
        // policy and the windowed type, falls through to textA.
        if (policyType == SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC) {
            status = PolicyTextConstants.textD;
        } else if (policyType == SystemUpdatePolicy.TYPE_POSTPONE) {
            status = PolicyTextConstants.textC;
        } else {
            status = PolicyTextConstants.textA;
        }


        controlTypeEditText.setText(enabled ? status : PolicyTextConstants.textP);

    }

    /**
     * Tethering: the switch mirrors the live DISALLOW_CONFIG_TETHERING restriction and the button
     * opens the tethering settings screen, then the stored tethering policy is shown as an enabled
     * label plus a control type.
     */
    private void updateTetheringPolicyView() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets a settings activity by explicit package and class name; if the device has no
        // such activity, launchIntent catches the ActivityNotFoundException and the tap does
        // nothing. This intent carries no FLAG_ACTIVITY_NEW_TASK, which startActivity from an
        // Activity does not need.
        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        bindPolicyRow(R.id.automation_test_tethering_policy_switch, isTetheringRestricted(), R.id.automation_test_tethering_policy_button, intent, R.id.automation_test_tethering_policy);

        EditText enabledEditText = findViewById(R.id.automation_test_tethering_policy_enabled);
        boolean enabled = TetheringPolicy2.isTetheringEnabled(this, false);
        enabledEditText.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText controlTypeEditText = findViewById(R.id.automation_test_tethering_policy_control_type);
        String controlType = TetheringPolicy2.getTetheringControlType(this, "");
        // Replaced only when the stored control type matches one of three RestrictionAction2
        // names: restrict gives textSlotY, turn_off textSlotZ, do_nothing textK.
        String status = enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB;

        if (controlType.equals(RestrictionAction2.restrict.name())) {
            status = PolicyTextConstants.textSlotY;
        } else if (controlType.equals(RestrictionAction2.turn_off.name())) {
            status = PolicyTextConstants.textSlotZ;
        } else if (controlType.equals(RestrictionAction2.do_nothing.name())) {
            status = PolicyTextConstants.textK;
        }

        controlTypeEditText.setText(enabled ? status : PolicyTextConstants.textP);
    }

    /**
     * Device-wide unknown-sources policy: the switch mirrors DISALLOW_INSTALL_UNKNOWN_SOURCES with
     * no button (a null intent hides it), then the stored UnknownSourcesPolicy2 flag and control
     * type are shown. The work-profile row uses a different policy class, see
     * isWorkUnknownSourcesRestricted.
     */
    private void updateUnknownSourcesPolicyView() {
        bindPolicyRow(R.id.automation_test_unknown_sources_install_policy_switch, isUnknownSourcesRestricted(), R.id.automation_test_unknown_sources_install_policy_button, null, R.id.automation_test_unknown_sources_install_policy);

        EditText enabledEditText = findViewById(R.id.automation_test_unknown_sources_install_policy_enabled);
        boolean enabled = UnknownSourcesPolicy2.isUnknownSourcesInstallEnabled(this, false);
        enabledEditText.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText controlTypeEditText = findViewById(R.id.automation_test_unknown_sources_install_policy_control_type);
        String controlType = UnknownSourcesPolicy2.getUnknownSourcesInstallControlType(this, "");
        String status = enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB;

        // Only restrict and do_nothing are recognised; do_nothing reuses textK, the same label as
        // tethering's do_nothing.
        if (controlType.equals(RestrictOrIgnore.restrict.name())) {
            status = PolicyTextConstants.textJ;
        } else if (controlType.equals(RestrictOrIgnore.do_nothing.name())) {
            status = PolicyTextConstants.textK;
        }

        controlTypeEditText.setText(enabled ? status : PolicyTextConstants.textP);
    }


    /**
     * No intent is passed, so the button is hidden and the row only mirrors the live USB file
     * transfer restriction.
     */
    private void updateUsbConnectionPolicyRow() {
        bindPolicyRow(R.id.automation_test_usb_connection_policy_switch, isUsbFileTransferRestricted(), R.id.automation_test_usb_connection_policy_button, null, R.id.automation_test_usb_connection_policy);
    }

    /**
     * The switch shows the stored user-remove policy flag rather than a restriction queried from
     * UserManager.
     */
    private void updateUserRemovePolicyRow() {
        bindPolicyRow(R.id.automation_test_user_remove_policy_switch, UserRemovePolicy2.isUserRemoveEnabled(this, false), R.id.automation_test_user_remove_policy_button, null, R.id.automation_test_user_remove_policy);
    }

    /**
     * Wi-Fi: the switch mirrors DISALLOW_CONFIG_WIFI and the button opens Wi-Fi settings; the
     * stored control type recognises five ControlOption names, mapped in order to textE through
     * textI.
     */
    private void updateWifiConnectionPolicyView() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task; the same flag is set
        // on the other settings intents below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.automation_test_wifi_connection_policy_switch, isWifiConfigRestricted(), R.id.automation_test_wifi_connection_policy_button, intent, R.id.automation_test_wifi_connection_policy);

        EditText enabledEditText = findViewById(R.id.automation_test_system_wifi_connection_policy_enabled);
        boolean enabled = WifiConnectionPolicy2.isWifiConnectionEnabled(this, false);
        enabledEditText.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText controlTypeEditText = findViewById(R.id.automation_test_system_wifi_connection_policy_control_type);
        String controlType = WifiConnectionPolicy2.getWifiConnectionControlType(this, "");
        String status = enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB;

        if (controlType.equals(ControlOption.restrict.name())) {
            status = PolicyTextConstants.textE;
        } else if (controlType.equals(ControlOption.disallow_change.name())) {
            status = PolicyTextConstants.textF;
        } else if (controlType.equals(ControlOption.turn_off.name())) {
            status = PolicyTextConstants.textG;
        } else if (controlType.equals(ControlOption.whitelist.name())) {
            status = PolicyTextConstants.textH;
        } else if (controlType.equals(ControlOption.blacklist.name())) {
            status = PolicyTextConstants.textI;
        }

        controlTypeEditText.setText(enabled ? status : PolicyTextConstants.textP);
    }

    /**
     * Work-profile beam row: the switch is on only when the stored policy is enabled and its
     * control type is restrict (see isWorkAndroidBeamRestricted); the button opens the same NFC
     * sharing settings as the device-wide beam row.
     */
    private void updateWorkAndroidBeamPolicyRow() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NFCSHARING_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.automation_test_work_android_beam_policy_switch,
                isWorkAndroidBeamRestricted(), R.id.automation_test_work_android_beam_policy_button,
                intent, R.id.automation_test_work_android_beam_policy);
    }

    /**
     * Switch comes from the stored work uninstall policy via isWorkAppUninstallRestricted; no
     * button.
     */
    private void updateWorkAppUninstallPolicyRow() {
        bindPolicyRow(R.id.automation_test_work_application_uninstall_policy_switch, isWorkAppUninstallRestricted(), R.id.automation_test_work_application_uninstall_policy_button, null,
                R.id.automation_test_work_application_uninstall_policy);
    }

    /**
     * Switch comes from the stored work screen capture policy, not from DevicePolicyManager; no
     * button.
     */
    private void updateWorkScreenCapturePolicyRow() {
        bindPolicyRow(R.id.automation_test_work_screen_capture_policy_switch, isWorkScreenCaptureRestricted(), R.id.automation_test_work_screen_capture_policy_button, null,
                R.id.automation_test_work_screen_capture_policy);
    }

    /**
     * Switch comes from UnknownSourcesPolicy (not UnknownSourcesPolicy2) via
     * isWorkUnknownSourcesRestricted; no button.
     */
    private void updateWorkUnknownSourcesPolicyRow() {
        bindPolicyRow(R.id.automation_test_work_unknown_sources_install_policy_switch, isWorkUnknownSourcesRestricted(), R.id.automation_test_work_unknown_sources_install_policy_button, null,
                R.id.automation_test_work_unknown_sources_install_policy);
    }

    /**
     * Returns the installed policy's type, or -1 when getSystemUpdatePolicy returns null because
     * no policy is set; -1 equals none of the TYPE_ constants, so updateSystemUpdatePolicyView
     * sends it to its fallback label.
     */
    private int getSystemUpdatePolicyType() {
        int policyType = -1;
        SystemUpdatePolicy policy = devicePolicyManager.getSystemUpdatePolicy();
        if (policy != null) {
            policyType = policy.getPolicyType();
        }
        return policyType;
    }

    /**
     * Account modification: the switch mirrors DISALLOW_MODIFY_ACCOUNTS and the button opens sync
     * settings; below, the stored enabled flag and the stored restricted-accounts string are
     * shown.
     */
    private void updateAccountModifyPolicyView() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Overwrites the ACTION_MAIN given to the constructor, so the intent actually sent is
        // ACTION_SYNC_SETTINGS.
        intent.setAction(Settings.ACTION_SYNC_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.automation_test_account_modify_policy_switch, isAccountModifyRestricted(), R.id.automation_test_account_modify_policy_button, intent, R.id.automation_test_account_modify_policy);

        EditText enabledEditText = findViewById(R.id.automation_test_account_modify_policy_enabled);
        boolean enavled = AccountModifyPolicy2.getAccountModifyEnabledOr(SettingCheckActivity.this, false);
        enabledEditText.setText(enavled ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText controlTypeEditTxt = findViewById(R.id.automation_test_account_modify_policy_restricted_accounts);

        // Compared as one whole string, so it must equal one of the two literal JSON arrays below
        // character for character, including order, quoting and the absence of spaces; the same
        // two account types in reverse order match neither and keep the enabled label.
        String restrictedAccounts = AccountModifyPolicy2.getRestrictedAccountsOr(this, "");
        String status = enavled ? SettingStateLabels.optionA : SettingStateLabels.optionB;

        if (restrictedAccounts.equals("[\"__[CLOMO]all_accounts__\"]")) {
            status = "全てのアカウントを制限";
        } else if (restrictedAccounts.equals("[\"com.google\",\"com.google.work\"]")) {
            status = "Google アカウントのみ制限";
        }


        // Disabled policy shows textP no matter which account list is stored.
        controlTypeEditTxt.setText(enavled ? status : PolicyTextConstants.textP);
    }

    /**
     * Switch shows the stored user-add policy flag, not a UserManager restriction; no button.
     */
    private void updateUserAddPolicyRow() {
        bindPolicyRow(R.id.automation_test_user_add_policy_switch, UserAddPolicy2.isUserAddEnabled(this, false), R.id.automation_test_user_add_policy_button, null, R.id.automation_test_user_add_policy);
    }

    /**
     * Device-wide beam row: mirrors DISALLOW_OUTGOING_BEAM and opens NFC sharing settings.
     */
    private void updateAndroidBeamPolicyRow() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NFCSHARING_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.automation_test_android_beam_policy_switch, isOutgoingBeamRestricted(), R.id.automation_test_android_beam_policy_button, intent, R.id.automation_test_android_beam_policy);
    }

    /**
     * Mirrors DISALLOW_UNINSTALL_APPS; no button.
     */
    private void updateAppUninstallPolicyRow() {
        bindPolicyRow(R.id.automation_test_application_uninstall_policy_switch, isUninstallAppsRestricted(), R.id.automation_test_application_uninstall_policy_button, null, R.id.automation_test_application_uninstall_policy);
    }

    /**
     * Bluetooth: the switch row uses the blue_tooth_* layout ids rather than the automation_test_
     * ids of the other rows; then the stored enabled flag, a control type recognising four
     * RestrictionAction names (textSlotU to textSlotX), and the stored exception list.
     */
    private void updateBluetoothPolicyView() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.blue_tooth_restrict, isBluetoothConfigRestricted(), R.id.blue_tooth_start, intent, R.id.blue_tooth_txt);

        EditText enableEditText = findViewById(R.id.automation_test_bluetooth_policy_enabled);
        boolean enable = BluetoothPolicy2.getBluetoothEnabled(this, false);
        enableEditText.setText(enable ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText controlTypeEditText = findViewById(R.id.automation_test_bluetooth_policy_control_type);
        String controlType = BluetoothPolicy2.getBluetoothControlType(this, "");
        String status = enable ? SettingStateLabels.optionA : SettingStateLabels.optionB;

        if (controlType.equals(RestrictionAction.restrict.name())) {
            status = PolicyTextConstants.textSlotU;
        } else if (controlType.equals(RestrictionAction.turn_off.name())) {
            status = PolicyTextConstants.textSlotV;
        } else if (controlType.equals(RestrictionAction.do_nothing.name())) {
            status = PolicyTextConstants.textSlotW;
        } else if (controlType.equals(RestrictionAction.update_restrict.name())) {
            status = PolicyTextConstants.textSlotX;
        }

        controlTypeEditText.setText(enable ? status : PolicyTextConstants.textP);

        EditText autoFlag = findViewById(R.id.automation_test_bluetooth_policy_exceptions);
        String check = BluetoothPolicy2.getBluetoothExceptions(this, "");
        // Shows the raw stored exception string only when it is non-empty and the policy is
        // enabled; an empty string or a disabled policy gives textP, e.g. enabled with "" still
        // shows textP.
        autoFlag.setText(check.equals("") ? PolicyTextConstants.textP : (enable ? check : PolicyTextConstants.textP));
    }

    /**
     * Camera row: the switch comes from DevicePolicyManager for adminComponent, and the button
     * fires an image-capture intent.
     */
    private void updateCameraPolicyRow() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.automation_test_camera_policy_switch, isCameraDisabled(), R.id.automation_test_camera_policy_button, intent, R.id.automation_test_camera_policy);
    }

    /**
     * Switch shows the stored clipboard policy flag, not a UserManager restriction; no button.
     */
    private void updateClipboardPolicyRow() {
        bindPolicyRow(R.id.automation_test_clipboard_policy_switch, ClipboardPolicy2.getClipboardEnabled(this, false), R.id.automation_test_clipboard_policy_button, null, R.id.automation_test_clipboard_policy);
    }

    /**
     * Mirrors DISALLOW_DATA_ROAMING; the button opens data roaming settings.
     */
    private void updateDataRoamingPolicyRow() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.automation_test_data_roaming_policy_switch, isDataRoamingRestricted(),
                R.id.automation_test_data_roaming_policy_button,
                intent, R.id.automation_test_data_roaming_policy);
    }

    /**
     * Device admin removal has no switch row; it shows the stored AgentDeletePolicy flag and a
     * control type recognising four ComplianceAction names, mapped to textL through textO.
     */
    private void updateDeviceAdminRemovePolicyView() {

        EditText enabledEditTxt = findViewById(R.id.automation_test_device_admin_remove_policy_enabled);
        boolean enabled = AgentDeletePolicy.isAgentDeleteEnabled(this, false);
        enabledEditTxt.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);


        EditText controlTypeEditTxt = findViewById(R.id.automation_test_device_admin_remove_policy_control_type);

        // Called without a second argument, unlike the other stored-policy reads; the equals calls
        // below dereference the result.
        String controlType = AgentDeletePolicy.getAgentDeletePolicy(this);
        String status = enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB;

        if (controlType.equals(ComplianceAction.restrict.name())) {
            status = PolicyTextConstants.textL;
        } else if (controlType.equals(ComplianceAction.block_screen.name())) {
            status = PolicyTextConstants.textM;
        } else if (controlType.equals(ComplianceAction.password.name())) {
            status = PolicyTextConstants.textN;
        } else if (controlType.equals(ComplianceAction.do_nothing.name())) {
            status = PolicyTextConstants.textO;
        }

        controlTypeEditTxt.setText(enabled ? status : PolicyTextConstants.textP);

    }

    /**
     * Both conditions must hold: a disabled policy returns false even if restrict is stored, and
     * an enabled policy with any other control type also returns false.
     */
    private boolean isWorkAndroidBeamRestricted() {
        boolean enabled = WorkAndroidBeamPolicy2.getAndroidBeamEnabled(this, false);
        String controltype = WorkAndroidBeamPolicy2.getControlType(this, "");

        return enabled && controltype.equals(ManagedRestrictOption.restrict.name());
    }

    /**
     * Shows the stored emergency-device flag and phone number; the number appears only when it is
     * non-empty and the policy is enabled, otherwise textP.
     */
    private void updateEmergencyDevicePolicyView() {

        EditText enabledEditText = findViewById(R.id.automation_test_emergency_device_policy_enabled);
        boolean enabled = EmergencyDevicePolicy2.isEmergencyDeviceEnabled(this, false);
        enabledEditText.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText phoneNumberEditText = findViewById(R.id.automation_test_emergency_device_policy_phone_number);
        String phoneNumber = EmergencyDevicePolicy2.getEmergencyDevicePhoneNumber(this, "");
        phoneNumberEditText.setText(phoneNumber.equals("") ? PolicyTextConstants.textP : (enabled ? phoneNumber : PolicyTextConstants.textP));

    }

    /**
     * Same two-condition check as the beam variant, using WorkAppUninstallPolicy and the
     * UninstallAppsRestriction enum.
     */
    private boolean isWorkAppUninstallRestricted() {
        boolean enabled = WorkAppUninstallPolicy.getAppUninstallEnabled(this, false);
        String controltype = WorkAppUninstallPolicy.getControlType(this, "");

        return enabled && controltype.equals(UninstallAppsRestriction.restrict.name());
    }

    /**
     * Switch from isEmergencyPowerSaveModeRestricted; no button.
     */
    private void updateUsbEmergencyPowerSaveModePolicyRow() {
        bindPolicyRow(R.id.automation_test_usb_emergency_power_save_mode_policy_switch, isEmergencyPowerSaveModeRestricted(), R.id.automation_test_usb_emergency_power_save_mode_policy_button, null,
                R.id.automation_test_usb_emergency_power_save_mode_policy);
    }

    /**
     * Same two-condition check, with the stored WorkScreenCapture flag and the
     * ScreenCaptureRestriction enum.
     */
    private boolean isWorkScreenCaptureRestricted() {
        boolean enabled = WorkScreenCapture.getEnabled(this, false);
        String controltype = WorkScreenCapture.getControlType(this, "");

        return enabled && controltype.equals(ScreenCaptureRestriction.restrict.name());
    }

    /**
     * Mirrors DISALLOW_FACTORY_RESET; no button.
     */
    private void updateFactoryResetPolicyRow() {
        bindPolicyRow(R.id.automation_test_factory_reset_policy_switch, isFactoryResetRestricted(), R.id.automation_test_factory_reset_policy_button, null, R.id.automation_test_factory_reset_policy);
    }

    /**
     * Same two-condition check, reading UnknownSourcesPolicy and matching the RestrictionScope
     * enum.
     */
    private boolean isWorkUnknownSourcesRestricted() {
        boolean enabled = UnknownSourcesPolicy.isUnknownSourcesInstallEnabled(this, false);
        String controltype = UnknownSourcesPolicy.getUnknownSourcesControlType(this, "");

        return enabled && controltype.equals(RestrictionScope.restrict.name());
    }

    /**
     * The stored control type picks which counter to show: device_wipe shows textSlotC and the
     * wipe threshold from DevicePolicyManager, device_lock shows textSlotD and the lock count from
     * the stored policy. Every branch writes all three fields, so the unused counter is always
     * overwritten with textP.
     */
    private void updatePasswordFailedPolicyView() {
        String text = "";

        String controlType = FailedPasswordPolicy.getControlType(this, "");
        // Read before branching although only the device_wipe branch uses it.
        int numWipe = getMaximumFailedPasswordsForWipe();

        EditText controltypeTxt = findViewById(R.id.automation_test_password_failed_policy_control_type);

        if (controlType.equals(WipeAction.device_wipe.name())) {
            text = PolicyTextConstants.textSlotC;

            controltypeTxt.setText(text);
            // A count of 0 or less is shown as textP instead of a number; e.g. 5 gives "5" plus
            // the count suffix, 0 blanks both counter fields.
            if (numWipe > 0) {
                TextView numWipeText = findViewById(R.id.automation_test_password_failed_policy_failures_num_wipe);
                text = String.valueOf(numWipe) + "回";
                numWipeText.setText(text);

                TextView lockText = findViewById(R.id.automation_test_password_failed_policy_lock);

                String emptyString = PolicyTextConstants.textP;
                lockText.setText(emptyString);
            }
            else {
                TextView numWipeText = findViewById(R.id.automation_test_password_failed_policy_failures_num_wipe);
                String emptyString = PolicyTextConstants.textP;
                numWipeText.setText(emptyString);

                TextView lockText = findViewById(R.id.automation_test_password_failed_policy_lock);
                lockText.setText(emptyString);
            }
        }
        else if (controlType.equals(WipeAction.device_lock.name())) {
            text = PolicyTextConstants.textSlotD;

            controltypeTxt.setText(text);
            // The lock count comes from the stored policy with 0 as second argument, not from
            // DevicePolicyManager.
            int lock = FailedPasswordPolicy.getFailuresNum(this, 0);
            if (lock > 0) {
                TextView lockText = findViewById(R.id.automation_test_password_failed_policy_lock);
                text = String.valueOf(lock) + "回";
                lockText.setText(text);

                TextView numWipeText = findViewById(R.id.automation_test_password_failed_policy_failures_num_wipe);
                String emptyStringResId = PolicyTextConstants.textP;
                numWipeText.setText(emptyStringResId);
            }
            else {
                TextView lockText = findViewById(R.id.automation_test_password_failed_policy_lock);
                String emptyString = PolicyTextConstants.textP;
                lockText.setText(emptyString);

                TextView numWipeText = findViewById(R.id.automation_test_password_failed_policy_failures_num_wipe);
                numWipeText.setText(emptyString);
            }
        }
        else {
            // Any other control type, including the empty default, sets all three fields to textP.
            String emptyString = PolicyTextConstants.textP;

            controltypeTxt.setText(emptyString);

            TextView numWipeText = findViewById(R.id.automation_test_password_failed_policy_failures_num_wipe);
            numWipeText.setText(emptyString);

            TextView lockText =  findViewById(R.id.automation_test_password_failed_policy_lock);
            lockText.setText(emptyString);
        }
    }

    /**
     * Mirrors ENSURE_VERIFY_APPS; no button.
     */
    private void updateGooglePlayProtectPolicyRow() {
        bindPolicyRow(R.id.automation_test_google_play_protect_policy_switch, isVerifyAppsRestricted(), R.id.automation_test_google_play_protect_policy_button, null, R.id.automation_test_google_play_protect_policy);
    }

    private boolean isEmergencyPowerSaveModeRestricted() {
        // Unlike the work-profile checks, no enabled flag is read: the row is on whenever the
        // stored control type equals restrict.
        return PowerSaveModePolicy.getEmergencyPowerSaveModeControlType(this, "").equals(RestrictOnly.restrict.name());
    }

    /**
     * Uses the same ACTION_DATA_ROAMING_SETTINGS as the data roaming row, so both buttons open the
     * same screen; the switch mirrors DISALLOW_CONFIG_MOBILE_NETWORKS.
     */
    private void updateMobileNetworkPolicyRow() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.automation_test_mobile_network_policy_switch, isMobileNetworksRestricted(), R.id.automation_test_mobile_network_policy_button, intent, R.id.automation_test_mobile_network_policy);
    }

    /**
     * Mirrors DISALLOW_NETWORK_RESET; no button.
     */
    private void updateNetworkResetPolicyRow() {
        bindPolicyRow(R.id.automation_test_network_reset_policy_switch, isNetworkResetRestricted(), R.id.automation_test_network_reset_policy_button, null, R.id.automation_test_network_reset_policy);
    }

    /**
     * Writes password quality, minimum length, expiry in days, history length, lock timeout and
     * control type. Only the control-type field depends on the stored enabled flag; the numeric
     * fields always show the admin values from DevicePolicyManager.
     */
    private void updatePasswordPolicyView() {
        boolean enabled = PasswordPolicy2.getPasswordEnabled(this, false);

        int quality = getPasswordQuality();
        EditText passwordQualityText = findViewById(R.id.automation_test_password_policy_quality);
        String passwordQualityName = "";

        // Eight quality constants have labels, some as fixed text and some as the constant's own
        // name; any other value, such as PASSWORD_QUALITY_MANAGED, hits default and leaves the
        // field empty.
        switch (quality) {

            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
                passwordQualityName = "パスワードを必須としない";
                break;

            case DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK:
                passwordQualityName = "PASSWORD_QUALITY_BIOMETRIC_WEAK";
                break;

            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                passwordQualityName = "パスワードを必須とするが種別はユーザーの設定に任せる";
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                passwordQualityName = "パスワードを必須として数字を設定させる";
                break;

            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                passwordQualityName = "PASSWORD_QUALITY_NUMERIC_COMPLEX";
                break;

            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                passwordQualityName = "PASSWORD_QUALITY_ALPHABETIC";
                break;

            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                passwordQualityName = "パスワードを必須としてアルファベットと数字を設定させる";
                break;

            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                passwordQualityName = "PASSWORD_QUALITY_COMPLEX";
                break;

            default:
                passwordQualityName = "";
        }


        passwordQualityText.setText(passwordQualityName);

        int minLength = getPasswordMinimumLength();
        EditText passwordMinLengthText = findViewById(R.id.automation_test_password_policy_min_length);
        // Shown as-is with the unit suffix, so 0 is printed as "0" rather than blanked.
        String text = String.valueOf(minLength) + "文字";
        passwordMinLengthText.setText(text);

        // Integer division truncates: 129,600,000 ms (1.5 days) gives 1, and anything under
        // 86,400,000 ms, including 0, gives 0 and shows optionB.
        long days = getPasswordExpirationTimeout() / ONE_DAY_MILLIS;
        EditText passwordExpirationTimeoutText = findViewById(R.id.automation_test_password_policy_available_period);
        if (days <= 0) {
            passwordExpirationTimeoutText.setText(SettingStateLabels.optionB);
        } else {
            passwordExpirationTimeoutText.setText(String.valueOf(days) + "日");
        }

        int length = getPasswordHistoryLength();
        EditText passwordHistoryText = findViewById(R.id.automation_test_password_policy_reuse_count);

        text = String.valueOf(length) + "回";
        passwordHistoryText.setText(text);

        long time = getMaximumTimeToLock();
        EditText maxTimeLockText = findViewById(R.id.automation_test_password_policy_lock_time);

        // Whole minutes by integer division, e.g. 300,000 ms gives 5 and 90,000 ms gives 1; 0 is
        // shown as 0.
        text = String.valueOf(time / (60 * 1000)) + "分";
        maxTimeLockText.setText(text);

        String controlType = PasswordPolicy2.getControlType(this, "");
        String autoFlag = "";

        // Only two ViolationAction names are recognised; any other value leaves the label empty.
        if (controlType.equals(ViolationAction.hide_applications.name())) {
            autoFlag = PolicyTextConstants.textSlotB;
        } else if (controlType.equals(ViolationAction.block_screen.name())) {
            autoFlag = PolicyTextConstants.textSlotA;
        }

        EditText autoFlagText = findViewById(R.id.automation_test_password_policy_control_type);
        autoFlagText.setText(enabled ? autoFlag : PolicyTextConstants.textP);
    }

    /**
     * Physical media: the switch mirrors DISALLOW_MOUNT_PHYSICAL_MEDIA using the physicalMedia_*
     * ids, the button opens memory card settings, and the stored control type recognises three
     * ExternalStorageAction names (textSlotR to textSlotT).
     */
    private void updatePhysicalMediaPolicyView() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MEMORY_CARD_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.physicalMedia_restrict, isPhysicalMediaRestricted(), R.id.physicalMedia_start, intent, R.id.physicalMedia_txt);

        EditText enableedEditTxt = findViewById(R.id.automation_test_physical_external_media_policy_enabled);
        boolean enabled = ExternalMediaPolicy.getExternalMediaEnabled(this, false);
        enableedEditTxt.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);

        EditText controlTypeEditTxt = findViewById(R.id.automation_test_physical_external_media_policy_control_type);
        String controlType = ExternalMediaPolicy.getExternalMediaControlType(this, "");

        String status = enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB;

        if (controlType.equals(ExternalStorageAction.restrict.name())) {
            status = PolicyTextConstants.textSlotR;
        } else if (controlType.equals(ExternalStorageAction.block_screen.name())) {
            status = PolicyTextConstants.textSlotS;
        } else if (controlType.equals(ExternalStorageAction.do_nothing.name())) {
            status = PolicyTextConstants.textSlotT;
        }

        controlTypeEditTxt.setText(enabled ? status : PolicyTextConstants.textP);
    }

    /**
     * Sets one row's switch, button and status text from a single boolean. No listener is attached
     * to the switch here. A null intent hides the button with INVISIBLE, which keeps its space in
     * the layout.
     */
    private void bindPolicyRow(int switchResId, boolean isChecked, int buttonResId, Intent intent, int textResId) {
        Switch urs = (Switch) findViewById(switchResId);
        urs.setChecked(isChecked);

        Button btn = (Button) findViewById(buttonResId);
        if (intent == null) {
            btn.setVisibility(View.INVISIBLE);
        } else {
            // The lambda captures this row's own intent, so each button opens its own screen;
            // launchIntent absorbs a missing handler.
            btn.setOnClickListener(v -> launchIntent(intent, v));
        }

        TextView txt = (TextView) findViewById(textResId);
        // The text depends only on isChecked, so it always agrees with the switch.
        String text = isChecked ? "制限中" : "制限なし";
        txt.setText(text);
    }

    /**
     * The control type here is derived from the live DevicePolicyManager permission policy, not
     * from a stored string; each of the three constants sets both the control-type label and its
     * matching status text.
     */
    private void updateRuntimePermissionPolicyView() {
        EditText enabledEditTxt = findViewById(R.id.automation_test_runtime_permission_policy_enabled);
        boolean enabled = RuntimePermissionPolicy2.getRuntimePermissionEnabled(this, false);
        enabledEditTxt.setText(enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB);


        EditText controlTypeEditTxt = findViewById(R.id.automation_test_runtime_permission_policy_control_type);
        EditText permissionPolicyEditTxt = findViewById(R.id.automation_test_runtime_permission_policy_status);

        int permissionPolicy = getRuntimePermissionPolicy();

        // If the live policy matches none of the three constants, this enabled/disabled label
        // stays and the status field is left empty.
        String controlType = enabled ? SettingStateLabels.optionA : SettingStateLabels.optionB;
        String policyStatus = "";

        if (permissionPolicy == DevicePolicyManager.PERMISSION_POLICY_PROMPT) {
            controlType = PolicyTextConstants.textSlotG;
            policyStatus = PolicyTextConstants.permissionPolicyPrompt;
        } else if (permissionPolicy == DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT) {
            controlType = PolicyTextConstants.textSlotE;
            policyStatus = PolicyTextConstants.permissionPolicyAutoGrant;
        } else if (permissionPolicy == DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY) {
            controlType = PolicyTextConstants.textSlotF;
            policyStatus = PolicyTextConstants.permissionPolicyAutoDeny;
        }

        controlTypeEditTxt.setText(enabled ? controlType : PolicyTextConstants.textP);
        permissionPolicyEditTxt.setText(policyStatus);
    }

    /**
     * Mirrors DISALLOW_SAFE_BOOT; no button.
     */
    private void updateSafeBootPolicyRow() {
        bindPolicyRow(R.id.automation_test_safe_boot_policy_switch, isSafeBootRestricted(), R.id.automation_test_safe_boot_policy_button, null, R.id.automation_test_safe_boot_policy);
    }

    /**
     * Switch from DevicePolicyManager's screen-capture flag for adminComponent; no button.
     */
    private void updateScreenCapturePolicyRow() {
        bindPolicyRow(R.id.automation_test_screen_capture_policy_switch, isScreenCaptureDisabled(), R.id.automation_test_screen_capture_policy_button, null, R.id.automation_test_screen_capture_policy);
    }

    /**
     * Each update reads its own sources and writes only its own views, so the call order does not
     * change the result. Called from onCreate, so the values shown are those read when the
     * activity is created.
     */
    private void refreshAllPolicyViews() {
        updatePasswordPolicyView();
        updatePasswordFailedPolicyView();
        updateEmergencyDevicePolicyView();
        updateRuntimePermissionPolicyView();
        updateStorageEncryptionPolicyView();
        updatePhysicalMediaPolicyView();
        updateBluetoothPolicyView();
        updateTetheringPolicyView();
        updateCameraPolicyRow();
        updateUsbConnectionPolicyRow();
        updateClipboardPolicyRow();
        updateUsbEmergencyPowerSaveModePolicyRow();
        updateScreenCapturePolicyRow();
        updateAndroidBeamPolicyRow();
        updateFactoryResetPolicyRow();
        updateSafeBootPolicyRow();
        updateSystemUpdatePolicyView();
        updateWifiConnectionPolicyView();
        updateDataRoamingPolicyRow();
        updateMobileNetworkPolicyRow();
        updateNetworkResetPolicyRow();
        updateSmsPolicyRow();
        updateAppUninstallPolicyRow();
        updateUnknownSourcesPolicyView();
        updateSettingsApplicationPolicyRow();
        updateGooglePlayProtectPolicyRow();
        updateUserAddPolicyRow();
        updateUserRemovePolicyRow();
        updateAccountModifyPolicyView();
        updateDeviceAdminRemovePolicyView();
        updateWorkScreenCapturePolicyRow();
        updateWorkAndroidBeamPolicyRow();
        updateWorkUnknownSourcesPolicyRow();
        updateWorkAppUninstallPolicyRow();
    }

    /**
     * Switch shows the stored settings-application flag via isSettingsApplicationRestricted; no
     * button.
     */
    private void updateSettingsApplicationPolicyRow() {
        bindPolicyRow(R.id.automation_test_settings_application_policy_switch, isSettingsApplicationRestricted(), R.id.automation_test_settings_application_policy_button, null, R.id.automation_test_settings_application_policy);
    }

    private void updateSmsPolicyRow() {
        // Composer intent addressed to a fixed smsto: number with a prefilled body in the sms_body
        // extra; the switch mirrors DISALLOW_SMS.
        Uri uri = Uri.parse("smsto:09000000000");

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        intent.putExtra("sms_body", "SMS本文");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        bindPolicyRow(R.id.automation_test_sms_policy_switch, isSmsRestricted(), R.id.automation_test_sms_policy_button, intent, R.id.automation_test_sms_policy);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: findViewById needs the layout set first, and refreshAllPolicyViews
        // dereferences devicePolicyManager, userManager and adminComponent, so all three are
        // assigned before it runs.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_check);

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        // ユーザーマネージャを取得
        userManager = (UserManager) getSystemService(Context.USER_SERVICE);


        // Names this app's admin receiver; every admin-scoped getter below is queried for it.
        adminComponent = new ComponentName(this, DeviceAdminEventReceiver.class);

        // アクションバー非表示
        getActionBar().hide();

        refreshAllPolicyViews();

    }

    /**
     * Device-wide status; the only DevicePolicyManager getter here that takes no admin component
     * apart from getSystemUpdatePolicy.
     */
    private int getStorageEncryptionStatus() {
        return devicePolicyManager.getStorageEncryptionStatus();
    }

    private int getMaximumFailedPasswordsForWipe() {
        // Threshold read for adminComponent; updatePasswordFailedPolicyView shows it only when it
        // is greater than 0.
        return devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent);
    }

    private long getMaximumTimeToLock() {
        // Milliseconds; converted to whole minutes by updatePasswordPolicyView.
        return devicePolicyManager.getMaximumTimeToLock(adminComponent);
    }

    private long getPasswordExpirationTimeout() {
        // Milliseconds; converted to whole days with ONE_DAY_MILLIS.
        return devicePolicyManager.getPasswordExpirationTimeout(adminComponent);
    }

    private int getPasswordHistoryLength() {
        return devicePolicyManager.getPasswordHistoryLength(adminComponent);
    }

    private int getPasswordMinimumLength() {
        return devicePolicyManager.getPasswordMinimumLength(adminComponent);
    }

    private int getPasswordQuality() {
        return devicePolicyManager.getPasswordQuality(adminComponent);
    }

    private int getRuntimePermissionPolicy() {
        // Compared against the three PERMISSION_POLICY constants in
        // updateRuntimePermissionPolicyView.
        return devicePolicyManager.getPermissionPolicy(adminComponent);
    }

    private boolean isAccountModifyRestricted() {
        // hasUserRestriction checks the restriction for the user this app runs as; the UserManager
        // checks below work the same way.
        return userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }

    private boolean isOutgoingBeamRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_OUTGOING_BEAM);
    }

    private boolean isUninstallAppsRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS);
    }

    private boolean isBluetoothConfigRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH);
    }

    private boolean isWifiConfigRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI);
    }

    private boolean isDataRoamingRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_DATA_ROAMING);
    }

    private boolean isFactoryResetRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET);
    }

    private boolean isVerifyAppsRestricted() {
        return userManager.hasUserRestriction(UserManager.ENSURE_VERIFY_APPS);
    }

    private boolean isMobileNetworksRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
    }

    private boolean isNetworkResetRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_NETWORK_RESET);
    }

    private boolean isPhysicalMediaRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
    }

    private boolean isSafeBootRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_SAFE_BOOT);
    }

    private boolean isSettingsApplicationRestricted() {
        // Returns the stored SettingsApplication flag rather than querying a UserManager
        // restriction.
        return SettingsApplication.getEnabled(this, false);
    }

    private boolean isSmsRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_SMS);
    }

    private boolean isTetheringRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING);
    }

    private boolean isUnknownSourcesRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    }

    private boolean isCameraDisabled() {
        // Queried for adminComponent, like isScreenCaptureDisabled below.
        return devicePolicyManager.getCameraDisabled(adminComponent);
    }

    private boolean isScreenCaptureDisabled() {
        return devicePolicyManager.getScreenCaptureDisabled(adminComponent);
    }

    private boolean isUsbFileTransferRestricted() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER);
    }

    /**
     * Starts the intent from this activity, so intents without FLAG_ACTIVITY_NEW_TASK, such as the
     * tethering one, also launch.
     */
    private void launchIntent(Intent intent, View v) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No screen on this device handles the action, so the tap does nothing.
        }
    }
}
