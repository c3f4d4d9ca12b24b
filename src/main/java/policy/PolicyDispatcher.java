/*
 * Routes key-based policy reads and writes to one of two stores. When
 * ProfileStateTracker.isManaged reports true, listed keys are sent to the matching per-policy
 * class. Booleans and ints are converted to and from control-type strings, so one stored string
 * can answer several keys. Unlisted keys, and every key when the profile is not managed, go
 * straight to PrefsHelper under the raw key. Getters and setters list largely the same keys, but a
 * few cases write a different field than the getter reads, or write nothing at all.
 */
package policy;

import android.content.Context;
import app.util.DeviceOwnerUtil;
import app.util.PrefsHelper;
import com.syneren.android.mdm.syneren.command.profile.ProfileStateTracker;

public abstract class PolicyDispatcher {

    /**
     * Each managed case builds a fallback from defaultValue and turns the stored value back into a
     * boolean, so in the common pattern an unset policy returns defaultValue. For example, for
     * camera_restrict with defaultValue true and nothing stored, the fallback "restrict" equals
     * "restrict" and the result is true. A stored "" gives false whatever the default.
     */
    public static boolean getPolicyBoolean(final Context context, final String key,
            final boolean defaultValue) {
        boolean prefValue;
        boolean profileValue;

        // The check runs on every call, so a switch between managed and unmanaged state changes
        // which store answers the same key.
        if (ProfileStateTracker.isManaged(context)) {
            switch (key) {
            // Both this key and local_lock_policy read FailedPasswordPolicy's one control type, so
            // they can't both be true. This one is true only for device_wipe.
            case "wipe_restrict":
                profileValue = defaultValue;
                profileValue = FailedPasswordPolicy.getControlType(context,
                        profileValue ? WipeAction.device_wipe.name() : "")
                                .equals(WipeAction.device_wipe.name());
                return profileValue;
            case "local_lock_policy":
                profileValue = defaultValue;
                profileValue = FailedPasswordPolicy.getControlType(context,
                        profileValue ? WipeAction.device_lock.name() : "")
                                .equals(WipeAction.device_lock.name());
                return profileValue;
            // True when either the plain preference or the emergency local-lock mode is set, so
            // both must be false for a false result; setPolicyBoolean clears both when given
            // false.
            case "is_local_lock_enabled":
                prefValue = PrefsHelper.getBoolean(context, key, defaultValue);
                profileValue = EmergencyDevicePolicy2
                        .isEmergencyLocalLockMode(context, defaultValue);
                return prefValue || profileValue;
            // Needs the Wi-Fi enabled flag and a control type of turn_off or restrict. An unset
            // type falls back to "", which yields false even if the flag is set.
            case "wifi_restrict":
                profileValue = WifiConnectionPolicy2.isWifiConnectionEnabled(context,
                        defaultValue);
                String value = WifiConnectionPolicy2.getWifiConnectionControlType(context, "");
                return profileValue && (value.equals(ControlOption.turn_off.name())
                        || value.equals(ControlOption.restrict.name()));
            // The enabled flag is read with false as its fallback, so an unset flag yields false
            // for either defaultValue. defaultValue only picks the type fallback: restrict if
            // true, "" if false.
            case "external_storage_state":
                profileValue = ExternalMediaPolicy.getExternalMediaEnabled(context, false);
                value = ExternalMediaPolicy.getExternalMediaControlType(context,
                        defaultValue ? ExternalStorageAction.restrict.name() : "");
                return profileValue && (value.equals(ExternalStorageAction.block_screen.name())
                        || value.equals(ExternalStorageAction.restrict.name()));
            case "bluetooth_restrict":
                profileValue = BluetoothPolicy2.getBluetoothEnabled(context, defaultValue);
                return profileValue;
            case "usb_restrict":
                return UsbConnectionPolicy2.isUsbConnectionEnabled(context, defaultValue);
            // Uses the same enabled flag and type as wifi_restrict but accepts whitelist or
            // blacklist. One type string can't fall in both pairs, so the two keys are never both
            // true.
            case "wifi_access_state":
                profileValue = WifiConnectionPolicy2.isWifiConnectionEnabled(context, defaultValue);
                value = WifiConnectionPolicy2.getWifiConnectionControlType(context, "");
                return profileValue && (value.equals(ControlOption.blacklist.name())
                        || value.equals(ControlOption.whitelist.name()));
            // From here the pass-through cases return the policy class's boolean directly, with
            // defaultValue as its fallback.
            case "app_use_check":
                profileValue = defaultValue;
                profileValue = ApplicationUsePolicy2.getApplicationUseCheck(context,
                        profileValue);
                return profileValue;
            case "jailbreak_check":
                profileValue = defaultValue;
                profileValue = JailbreakCheckPolicy.isJailbreakCheckEnabled(context,
                        profileValue);
                return profileValue;
            case "location_check":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getLocationEnabled(context,
                        profileValue);
                return profileValue;
            case "restrict_outgoing_state":
                profileValue = defaultValue;
                profileValue = OutgoingCallPolicy2.getOutgoingCallEnabled(context,
                        profileValue);
                return profileValue;
            case "device_policy_storage_encryption":
                profileValue = defaultValue;
                profileValue = StorageEncryptionPolicy2.isStorageEncryptionNecessary(context,
                        profileValue);
                return profileValue;
            // The fallback is restrict, but only a stored turn_off gives true, so an unset type
            // yields false for either defaultValue.
            case "tethering_restrict":
                profileValue = defaultValue;
                value = TetheringPolicy2.getTetheringControlType(context,
                        profileValue ? RestrictionAction2.restrict.name() : "");
                return value.equals(RestrictionAction2.turn_off.name());
            // Standard pattern: the fallback is "restrict" when defaultValue is true and ""
            // otherwise, and the result is true only when the stored or fallback type is
            // "restrict".
            case "camera_restrict":
                profileValue = defaultValue;
                value = CameraPolicy2.getCameraControlType(context,
                        profileValue ? CameraRestriction.restrict.name() : "");
                return value.equals(CameraRestriction.restrict.name());
            case "password_restrict":
                profileValue = PasswordPolicy2.getPasswordEnabled(context, defaultValue);
                return profileValue;
            // LocationRestriction.restrict.name() is also "restrict", so this behaves like the
            // other restrict cases.
            case "screen_capture_disabled":
                profileValue = defaultValue;
                value = ScreenCaptureControl.getControlType(context,
                        profileValue ? LocationRestriction.restrict.name() : "");
                return value.equals(LocationRestriction.restrict.name());
            case "disallow_uninstall_apps":
                profileValue = defaultValue;
                value = AppUninstallPolicy.getControlType(context,
                        profileValue ? UninstallAppsRestriction.restrict.name() : "");
                return value.equals(UninstallAppsRestriction.restrict.name());
            case "disallow_config_mobile_networks":
                profileValue = defaultValue;
                value = MobileNetworkPolicy2.getControlType(context,
                        profileValue ? RestrictMode.restrict.name() : "");
                return value.equals(RestrictMode.restrict.name());
            case "disallow_safe_boot":
                profileValue = defaultValue;
                value = SafeBootPolicy2.getSafeBootControlType(context,
                        profileValue ? BluetoothRestriction.restrict.name() : "");
                return value.equals(BluetoothRestriction.restrict.name());
            case "disallow_add_user":
                profileValue = defaultValue;
                value = UserAddPolicy2.getUserAddControlType(context,
                        profileValue ? RestrictToggle.restrict.name() : "");
                return value.equals(RestrictToggle.restrict.name());
            case "disallow_remove_user":
                profileValue = defaultValue;
                value = UserRemovePolicy2.getUserRemoveControlType(context,
                        profileValue ? RestrictLevel.restrict.name() : "");
                return value.equals(RestrictLevel.restrict.name());
            // The stored flag is the inverse of the key, so the fallback and the result are both
            // negated. Unset with defaultValue false: the fallback is true, and the result is
            // !true, which is false.
            case "display_command_log":
                profileValue = defaultValue;
                profileValue = CommandLogDisplay.getCommandLogDisplayEnabled(context,
                        !profileValue);
                return !profileValue;
            // Same inversion as display_command_log, on the restrict-display flag.
            case "display_device_profile_restrict":
                profileValue = defaultValue;
                profileValue = RestrictDisplayPolicy.getRestrictDisplayEnabled(context,
                        !profileValue);
                return !profileValue;
            case "notify_update_password":
                return PasswordPolicy2.getNotifyUpdatePassword(context, defaultValue);
            case "disallow_data_roaming":
                profileValue = defaultValue;
                value = DataRoaming.getControlType(context,
                        profileValue ? ProcessRestriction.restrict.name() : "");
                return value.equals(ProcessRestriction.restrict.name());
            case "disallow_sms":
                profileValue = defaultValue;
                value = SmsPolicy2.getSmsControlType(context,
                        profileValue ? BackupRestriction.restrict.name() : "");
                return value.equals(BackupRestriction.restrict.name());
            case "disallow_factory_reset":
                profileValue = defaultValue;
                value = FactoryResetPolicy2.getFactoryResetControlType(context,
                        profileValue ? RestrictState.restrict.name() : "");
                return value.equals(RestrictState.restrict.name());
            case "disallow_network_reset":
                profileValue = defaultValue;
                value = NetworkResetPolicy2.getControlType(context,
                        profileValue ? ManagedRestrictLevel.restrict.name() : "");
                return value.equals(ManagedRestrictLevel.restrict.name());
            // Plain boolean read from AgentDeletePolicy, with defaultValue as the fallback.
            case "agent_delete_password_is_success":
                profileValue = defaultValue;
                profileValue = AgentDeletePolicy.isAgentDeleteSuccess(context, profileValue);
                return profileValue;
            case "disallow_modify_accounts":
                profileValue = defaultValue;
                value = AccountModifyPolicy2.getControlTypeOr(context,
                        profileValue ? ManagedRestrictFlag.restrict.name() : "");
                return value.equals(ManagedRestrictFlag.restrict.name());
            case "disallow_install_unknown_sources":
                profileValue = defaultValue;
                value = UnknownSourcesPolicy2.getUnknownSourcesInstallControlType(context,
                        profileValue ? RestrictOrIgnore.restrict.name() : "");
                return value.equals(RestrictOrIgnore.restrict.name());
            case "disallow_debugging_features":
                profileValue = defaultValue;
                value = DebuggingFeaturesPolicy2.getDebuggingControlType(context,
                        profileValue ? DataRestriction.restrict.name() : "");
                return value.equals(DataRestriction.restrict.name());
            // Keys not listed fall through to the plain preference read below, even when the
            // profile is managed.
            default:
                break;
            }
        }
        // Unmanaged path, and managed keys without a case: reads the boolean stored under the raw
        // key.
        return PrefsHelper.getBoolean(context, key, defaultValue);
    }

    /**
     * List types are encoded as 1 for whitelist and 2 for blacklist, which the managed cases
     * translate to and from stored strings. Failure counts depend on the failed-password control
     * type.
     */
    public static int getPolicyInt(final Context context, final String key, final int defaultValue) {
        int profileValue;

        if (ProfileStateTracker.isManaged(context)) {
            switch (key) {
            // Returns 0 unless the shared failed-password control type is device_wipe; only then
            // is the stored failure count returned, with defaultValue as its fallback.
            case "device_policy_max_failed":
                String controlType = FailedPasswordPolicy.getControlType(context, "");
                if (!controlType.equals(WipeAction.device_wipe.name())) {
                    return 0;
                }
                return FailedPasswordPolicy.getFailuresNum(context, defaultValue);
            // Mirrors device_policy_max_failed but needs device_lock, so at most one of the two
            // keys returns a count; the other returns 0.
            case "max_failed_password_attempts":
                controlType = FailedPasswordPolicy.getControlType(context, "");
                if (!controlType.equals(WipeAction.device_lock.name())) {
                    return 0;
                }
                return FailedPasswordPolicy.getFailuresNum(context, defaultValue);
            // defaultValue 1 or 2 becomes a fallback of "whitelist" or "blacklist"; any other
            // value becomes "". For example, default 1 with nothing stored returns 1, and default
            // 0 with "blacklist" stored returns 2.
            case "wifi_access_list_type":
                String value = "";
                profileValue = defaultValue;
                if (profileValue == 1) {
                    value = ControlOption.whitelist.name();
                } else if (profileValue == 2) {
                    value = ControlOption.blacklist.name();
                }
                value = WifiConnectionPolicy2.getWifiConnectionControlType(context, value);
                // Reset to defaultValue so that a stored string matching neither list type returns
                // the caller's default.
                profileValue = defaultValue;
                if (value.equals(ControlOption.whitelist.name())) {
                    profileValue = 1;
                } else if (value.equals(ControlOption.blacklist.name())) {
                    profileValue = 2;
                }
                return profileValue;
            case "screen_lock_interval":
                profileValue = defaultValue;
                profileValue = PasswordPolicy2.getLockTime(context, profileValue);
                return profileValue;
            // Same 1/2 mapping as wifi_access_list_type, using AccessListType names and the
            // application-use control type.
            case "app_use_list_type":
                value = "";
                profileValue = defaultValue;
                if (profileValue == 1) {
                    value = AccessListType.whitelist.name();
                } else if (profileValue == 2) {
                    value = AccessListType.blacklist.name();
                }
                value = ApplicationUsePolicy2.getApplicationUseControlType(context, value);
                profileValue = defaultValue;
                if (value.equals(AccessListType.whitelist.name())) {
                    profileValue = 1;
                } else if (value.equals(AccessListType.blacklist.name())) {
                    profileValue = 2;
                }
                return profileValue;
            // Same mapping again, with ListType names and the outgoing-call control type.
            case "restrict_outgoing_list_type":
                value = "";
                profileValue = defaultValue;
                if (profileValue == 1) {
                    value = ListType.whitelist.name();
                } else if (profileValue == 2) {
                    value = ListType.blacklist.name();
                }
                value = OutgoingCallPolicy2.getControlType(context, value);
                profileValue = defaultValue;
                if (value.equals(ListType.whitelist.name())) {
                    profileValue = 1;
                } else if (value.equals(ListType.blacklist.name())) {
                    profileValue = 2;
                }
                return profileValue;
            // Pass-through reads with defaultValue as the fallback.
            case "local_lock_failed_count":
                profileValue = defaultValue;
                profileValue = FailedPasswordPolicy.getLocalLockFailedCount(context, profileValue);
                return profileValue;
            case "location_notice_interval":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getNoticeInterval(context, profileValue);
                return profileValue;
            default:
                break;
            }
        }
        return PrefsHelper.getInt(context, key, defaultValue);
    }

    /**
     * Managed cases mostly pass defaultValue straight through as the fallback. Two keys differ:
     * agent_delete_policy ignores it, and application_permission_policy translates it into another
     * vocabulary.
     */
    public static String getPolicyString(final Context context, final String key,
            final String defaultValue) {
        String profileValue;

        if (ProfileStateTracker.isManaged(context)) {
            switch (key) {
            // Pass-through cases: each returns the policy class's stored string, with defaultValue
            // as its fallback.
            case "local_lock_message":
                profileValue = defaultValue;
                profileValue = FailedPasswordPolicy.getDisplayMessage(context, profileValue);
                return profileValue;
            case "local_lock_phone_number":
                profileValue = defaultValue;
                profileValue = FailedPasswordPolicy.getPhoneNumber(context, profileValue);
                return profileValue;
            case "uri_location":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getUri(context, profileValue);
                return profileValue;
            case "location_interval_time":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getIntervalTime(context, profileValue);
                return profileValue;
            case "location_interval_weekday_cycle":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getIntervalWeekdayCycle(context,
                        profileValue);
                return profileValue;
            case "location_interval_weekday_fixed":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getIntervalWeekdayFixed(context,
                        profileValue);
                return profileValue;
            case "location_fixed_times":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getFixedTimes(context, profileValue);
                return profileValue;
            case "location_notice_start":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getNoticeStart(context, profileValue);
                return profileValue;
            case "location_notice_end":
                profileValue = defaultValue;
                profileValue = LastKnownLocationPolicy.getNoticeEnd(context, profileValue);
                return profileValue;
            case "app_use_identifier_whitelist":
                profileValue = defaultValue;
                profileValue = ApplicationUsePolicy2.getApplicationUseIdentifierWhitelist(context,
                        profileValue);
                return profileValue;
            case "app_use_identifier_blacklist":
                profileValue = defaultValue;
                profileValue = ApplicationUsePolicy2.getApplicationUseIdentifierBlacklist(context,
                        profileValue);
                return profileValue;
            case "uri_jailbreak":
                profileValue = defaultValue;
                profileValue = JailbreakCheckPolicy.getJailbreakCheckUri(context, profileValue);
                return profileValue;
            case "app_use_uri":
                profileValue = defaultValue;
                profileValue = ApplicationUsePolicy2.getApplicationUseUri(context, profileValue);
                return profileValue;
            case "disallow_modify_restricted_accounts":
                profileValue = defaultValue;
                profileValue = AccountModifyPolicy2.getRestrictedAccountsOr(context, profileValue);
                return profileValue;
            case "agent_delete_password":
                profileValue = defaultValue;
                profileValue = AgentDeletePolicy.getAgentDeletePassword(context, profileValue);
                return profileValue;
            // defaultValue is ignored here; the fallback comes from
            // AgentDeletePolicy.getAgentDeletePolicy. The result is a ComplianceAction name, not
            // none/always/password.
            case "agent_delete_policy":
                return AgentDeletePolicy.getAgentDeletePolicy(context);
            // defaultValue must be non-null, since equals is called on it. "grant" maps to
            // auto_grant, "deny" to auto_deny, and anything else to prompt. The stored
            // PermissionGrantMode name is returned, not the caller's word.
            case "application_permission_policy":
                String value = "";
                if (defaultValue.equals("grant")) {
                    value = PermissionGrantMode.auto_grant.name();
                } else if (defaultValue.equals("deny")) {
                    value = PermissionGrantMode.auto_deny.name();
                } else {
                    value = PermissionGrantMode.prompt.name();
                }
                return RuntimePermissionPolicy2.getRuntimePermissionControlType(context, value);
            default:
                break;
            }
        }
        // Unmanaged path, and managed keys without a case: plain string read under the raw key.
        return PrefsHelper.getString(context, key, defaultValue);
    }

    /**
     * Accepts both vocabularies: "none" from the plain preference when unmanaged, and block_screen
     * from the managed store, where setPolicyString maps "none" to block_screen.
     */
    public static boolean isAgentDeletePolicyNone(final Context context) {
        final String policy = getPolicyString(context, "agent_delete_policy",
                "none");

        if (policy.equals("none")) {
            return true;
        }

        final boolean blockScreen = policy.equals(ComplianceAction.block_screen.name());
        if (blockScreen) {
            return true;
        }
        return false;
    }

    /**
     * "always" matches the unmanaged value; do_nothing is what setPolicyString stores for "always"
     * when managed.
     */
    public static boolean isAgentDeletePolicyAlways(final Context context) {
        final String policy = getPolicyString(context, "agent_delete_policy",
                "none");
        if (policy.equals("always")) {
            return true;
        }

        final boolean doNothing = policy.equals(ComplianceAction.do_nothing.name());
        if (doNothing) {
            return true;
        }
        return false;
    }

    /**
     * "password" covers the unmanaged value; ComplianceAction.password covers the managed one.
     */
    public static boolean isAgentDeletePolicyPassword(final Context context) {
        final String policy = getPolicyString(context, "agent_delete_policy",
                "none");
        if (policy.equals("password")) {
            return true;
        }

        final boolean password = policy.equals(ComplianceAction.password.name());
        if (password) {
            return true;
        }
        return false;
    }

    /**
     * Managed keys translate the boolean into the target store's form, usually "restrict" or "" as
     * a control type. Unlisted keys and the unmanaged path write the raw key.
     */
    public static void setPolicyBoolean(final Context context, final String key,
            final boolean policy) {
        boolean profileValue;
        if (ProfileStateTracker.isManaged(context)) {
            switch (key) {
            // Writing false stores "", which also clears a device_lock type set through
            // local_lock_policy, because both keys share one control type.
            case "wipe_restrict":
                FailedPasswordPolicy.setControlType(context,
                        policy ? WipeAction.device_wipe.name() : "");
                return;
            case "local_lock_policy":
                FailedPasswordPolicy.setControlType(context,
                        policy ? WipeAction.device_lock.name() : "");
                return;
            // Clears emergency local-lock mode only when false. getPolicyBoolean ORs the two, so a
            // false write must clear both to read back false.
            case "is_local_lock_enabled":
                PrefsHelper.putBoolean(context, key, policy);
                if (!policy) {
                    EmergencyDevicePolicy2.setEmergencyLocalLockMode(context, policy);
                }
                return;
            // In managed state these keys return without writing anything, so the value given is
            // dropped.
            case "wifi_restrict":
                return;
            // Only the enabled flag is written; getPolicyBoolean also needs a block_screen or
            // restrict control type to report true.
            case "external_storage_state":
                ExternalMediaPolicy.setExternalMediaEnabled(context, policy);
                return;
            case "should_remove_admin":
                return;
            case "sdcard_external_path_flg":
                return;
            // true stores restrict when this app is device owner and turn_off otherwise; false
            // stores "". getPolicyBoolean for this key reads BluetoothPolicy2's enabled flag
            // instead.
            case "bluetooth_restrict":
                String type = RestrictionAction.turn_off.name();
                if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                    type = RestrictionAction.restrict.name();
                }
                BluetoothPolicy2.setBluetoothControlType(context, policy ? type : "");
                return;
            case "usb_restrict":
                UsbConnectionPolicy2.setUsbConnectionEnabled(context, policy);
                return;
            case "wifi_access_state":
                return;
            // Pass-through writes of the boolean to the matching policy class.
            case "app_use_check":
                profileValue = policy;
                ApplicationUsePolicy2.setApplicationUseCheck(context, profileValue);
                return;
            case "jailbreak_check":
                profileValue = policy;
                JailbreakCheckPolicy.setJailbreakCheckEnabled(context, profileValue);
                return;
            case "location_check":
                profileValue = policy;
                LastKnownLocationPolicy.setLocationEnabled(context, profileValue);
                return;
            case "restrict_outgoing_state":
                profileValue = policy;
                OutgoingCallPolicy2.setOutgoingCallEnabled(context, profileValue);
                return;
            case "device_policy_storage_encryption":
                profileValue = policy;
                StorageEncryptionPolicy2.setStorageEncryptionNecessary(context, profileValue);
                return;
            // Writes the tethering enabled flag; getPolicyBoolean reads the tethering control type
            // instead.
            case "tethering_restrict":
                profileValue = policy;
                TetheringPolicy2.setTetheringEnabled(context, profileValue);
                return;
            // true stores "restrict" and false stores "", the form the getter reads back.
            case "camera_restrict":
                profileValue = policy;
                CameraPolicy2.setCameraControlType(context,
                        profileValue ? CameraRestriction.restrict.name() : "");
                return;
            case "password_restrict":
                profileValue = policy;
                PasswordPolicy2.setPasswordEnabled(context, profileValue);
                return;
            case "screen_capture_disabled":
                profileValue = policy;
                ScreenCaptureControl.setControlType(context,
                        profileValue ? LocationRestriction.restrict.name() : "");
                return;
            case "disallow_uninstall_apps":
                profileValue = policy;
                AppUninstallPolicy.setControlType(context,
                        profileValue ? UninstallAppsRestriction.restrict.name() : "");
                return;
            case "disallow_config_mobile_networks":
                profileValue = policy;
                MobileNetworkPolicy2.setControlType(context,
                        profileValue ? RestrictMode.restrict.name() : "");
                return;
            case "disallow_safe_boot":
                profileValue = policy;
                SafeBootPolicy2.setSafeBootControlType(context,
                        profileValue ? BluetoothRestriction.restrict.name() : "");
                return;
            case "disallow_add_user":
                profileValue = policy;
                UserAddPolicy2.setUserAddControlType(context,
                        profileValue ? RestrictToggle.restrict.name() : "");
                return;
            case "disallow_remove_user":
                profileValue = policy;
                UserRemovePolicy2.setUserRemoveControlType(context,
                        profileValue ? RestrictLevel.restrict.name() : "");
                return;
            // Stored inverted, matching the negation in getPolicyBoolean, so the key reads back as
            // written.
            case "display_command_log":
                profileValue = policy;
                CommandLogDisplay.setCommandLogDisplayEnabled(context, !profileValue);
                return;
            case "display_device_profile_restrict":
                profileValue = policy;
                RestrictDisplayPolicy.setRestrictDisplayEnabled(context, !profileValue);
                return;
            case "notify_update_password":
                PasswordPolicy2.setNotifyUpdatePassword(context, policy);
                return;
            case "disallow_data_roaming":
                DataRoaming.setControlType(context,
                        policy ? ProcessRestriction.restrict.name() : "");
                return;
            case "disallow_sms":
                SmsPolicy2.setSmsControlType(context,
                        policy ? BackupRestriction.restrict.name() : "");
                return;
            case "disallow_factory_reset":
                FactoryResetPolicy2.setFactoryResetControlType(context,
                        policy ? RestrictState.restrict.name() : "");
                return;
            case "disallow_network_reset":
                NetworkResetPolicy2.setControlType(context,
                        policy ? ManagedRestrictLevel.restrict.name() : "");
                return;
            case "agent_delete_password_is_success":
                AgentDeletePolicy.setAgentDeleteSuccess(context, policy);
                return;
            // The same restrict-or-empty encoding is used for the remaining cases.
            case "disallow_modify_accounts":
                AccountModifyPolicy2.setControlType(context,
                        policy ? ManagedRestrictFlag.restrict.name() : "");
                return;
            case "disallow_install_unknown_sources":
                UnknownSourcesPolicy2.setUnknownSourcesInstallControlType(context,
                        policy ? RestrictOrIgnore.restrict.name() : "");
                return;
            case "disallow_debugging_features":
                DebuggingFeaturesPolicy2.setDebuggingControlType(context,
                        policy ? DataRestriction.restrict.name() : "");
                return;
            default:
                break;
            }
        }
        // Unmanaged path, and managed keys without a case: plain boolean write under the raw key.
        PrefsHelper.putBoolean(context, key, policy);
    }

    /**
     * List types encode 1 as whitelist and 2 as blacklist. Any other int stores "", which clears
     * the list type. device_policy_max_failed has no case here and falls through to a plain
     * preference write.
     */
    public static void setPolicyInt(final Context context, final String key, final int policy) {
        String controlType;
        int profileValue;
        if (ProfileStateTracker.isManaged(context)) {

            switch (key) {
            // Stores the failure count. getPolicyInt returns it for this key only while the
            // control type is device_lock.
            case "max_failed_password_attempts":
                FailedPasswordPolicy.setFailuresNum(context, policy);
                return;
            case "local_lock_failed_count":
                FailedPasswordPolicy.setLocalLockFailedCount(context, policy);
                return;
            // Example: 2 stores "blacklist", and 0 or 3 store "".
            case "wifi_access_list_type":
                controlType = "";
                if (policy == 1) {
                    controlType = ControlOption.whitelist.name();
                } else if (policy == 2) {
                    controlType = ControlOption.blacklist.name();
                }
                WifiConnectionPolicy2.setWifiConnectionControlType(context, controlType);
                return;
            case "screen_lock_interval":
                profileValue = policy;
                PasswordPolicy2.setLockTime(context, profileValue);
                return;
            case "app_use_list_type":
                controlType = "";
                if (policy == 1) {
                    controlType = AccessListType.whitelist.name();
                } else if (policy == 2) {
                    controlType = AccessListType.blacklist.name();
                }
                ApplicationUsePolicy2.setApplicationUseControlType(context, controlType);
                return;
            case "restrict_outgoing_list_type":
                controlType = "";
                if (policy == 1) {
                    controlType = ListType.whitelist.name();
                } else if (policy == 2) {
                    controlType = ListType.blacklist.name();
                }
                OutgoingCallPolicy2.setControlType(context, controlType);
                return;
            case "location_notice_interval":
                profileValue = policy;
                LastKnownLocationPolicy.setNoticeInterval(context, profileValue);
                return;
            default:
                break;
            }
        }
        // Unmanaged path, and managed keys without a case: plain int write under the raw key.
        PrefsHelper.putInt(context, key, policy);
    }

    /**
     * Managed cases mostly store the string as given. Two keys translate it: agent_delete_policy
     * and application_permission_policy.
     */
    public static void setPolicyString(final Context context, final String key,
            final String policy) {
        String type;
        String profileValue;
        if (ProfileStateTracker.isManaged(context)) {
            switch (key) {
            // Pass-through cases: each writes the string unchanged to the matching policy class.
            case "local_lock_message":
                profileValue = policy;
                FailedPasswordPolicy.setDisplayMessage(context, profileValue);
                return;
            case "local_lock_phone_number":
                profileValue = policy;
                FailedPasswordPolicy.setPhoneNumber(context, profileValue);
                return;
            case "uri_location":
                profileValue = policy;
                LastKnownLocationPolicy.setUri(context, profileValue);
                return;
            case "location_interval_time":
                profileValue = policy;
                LastKnownLocationPolicy.setIntervalTime(context, profileValue);
                return;
            case "location_interval_weekday_cycle":
                profileValue = policy;
                LastKnownLocationPolicy.setIntervalWeekdayCycle(context, profileValue);
                return;
            case "location_interval_weekday_fixed":
                profileValue = policy;
                LastKnownLocationPolicy.setIntervalWeekdayFixed(context, profileValue);
                return;
            case "location_fixed_times":
                profileValue = policy;
                LastKnownLocationPolicy.setFixedTimes(context, profileValue);
                return;
            case "location_notice_start":
                profileValue = policy;
                LastKnownLocationPolicy.setNoticeStart(context, profileValue);
                return;
            case "location_notice_end":
                profileValue = policy;
                LastKnownLocationPolicy.setNoticeEnd(context, profileValue);
                return;
            case "app_use_identifier_whitelist":
                profileValue = policy;
                ApplicationUsePolicy2.setApplicationUseIdentifierWhitelist(context, profileValue);
                return;
            case "app_use_identifier_blacklist":
                profileValue = policy;
                ApplicationUsePolicy2.setApplicationUseIdentifierBlacklist(context, profileValue);
                return;
            case "uri_jailbreak":
                profileValue = policy;
                JailbreakCheckPolicy.setJailbreakCheckUri(context, profileValue);
                return;
            case "app_use_uri":
                profileValue = policy;
                ApplicationUsePolicy2.setApplicationUseUri(context, profileValue);
                return;
            case "disallow_modify_restricted_accounts":
                profileValue = policy;
                AccountModifyPolicy2.setRestrictedAccounts(context, profileValue);
                return;
            case "agent_delete_password":
                profileValue = policy;
                AgentDeletePolicy.setAgentDeletePassword(context, profileValue);
                return;
            // policy must be non-null. "none" becomes block_screen, "always" becomes do_nothing
            // and "password" becomes password. Any other value keeps the initial block_screen.
            case "agent_delete_policy":
                type = ComplianceAction.block_screen.name();
                if (policy.equals("none")) {
                    type = ComplianceAction.block_screen.name();
                } else if (policy.equals("always")) {
                    type = ComplianceAction.do_nothing.name();
                } else if (policy.equals("password")) {
                    type = ComplianceAction.password.name();
                }
                AgentDeletePolicy.setAgentDeletePolicy(context, type);
                return;
            // policy must be non-null. Anything other than "grant" or "deny", including "prompt"
            // itself, is stored as prompt.
            case "application_permission_policy":
                type = "";
                if (policy.equals("grant")) {
                    type = PermissionGrantMode.auto_grant.name();
                } else if (policy.equals("deny")) {
                    type = PermissionGrantMode.auto_deny.name();
                } else {
                    type = PermissionGrantMode.prompt.name();
                }
                RuntimePermissionPolicy2.setRuntimePermissionControlType(context, type);
                return;
            default:
                break;
            }
        }
        // Unmanaged path, and managed keys without a case: plain string write under the raw key.
        PrefsHelper.putString(context, key, policy);
    }

}
