/*
 * Fills in a required-settings screen on an Activity. Each setting has a row whose check icon and
 * detail text show enabled or disabled, or the row is hidden when the setting does not apply to
 * this device's setup. updateAllStatus runs every row update in turn. Each update reads its own
 * permission or device-owner status and writes only its own view ids, through setCheckIcon and
 * setDetailText. configureNextButtons separately wires the next button and picks which radio
 * options are visible, based on the Google account and managed-profile state. All methods are
 * static and keep no state, so the screen can be refreshed by calling them again.
 */
package app.status;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.R;

import app.util.AppUtil;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DeviceUtils;
import app.util.RequiredSettingsChecker;
import app.util.RequiredSettingsChecker.SetupState;

public abstract class RequiredSettingsUi {
    /**
     * 「次へ」ボタンの表示切り替え
     */
    static public void configureNextButtons(final Activity activity,
                                            View.OnClickListener clickListener) {
        // Null-checked because a layout may have no next button. The radio buttons below are not
        // null-checked, so the layout must contain them whenever their branch runs.
        Button btn = (Button) activity.findViewById(R.id.next_button);
        if (btn != null) {
            btn.setOnClickListener(clickListener);
        }
        // Google アカウント設定済
        Account googleAccount = DeviceUtils.getGoogleAccount(activity);
        // With a Google account present, the account-change option is unchecked and hidden, and
        // the next option is shown and selected. This way the selected radio button is never a
        // hidden one.
        if (googleAccount != null) {
            RadioButton radioAccountModify = (RadioButton) activity.findViewById(R.id.account_modify_button);
            radioAccountModify.setChecked(false);
            radioAccountModify.setVisibility(View.GONE);
            RadioButton radioSetupNext = (RadioButton) activity.findViewById(R.id.setup_next_button);
            radioSetupNext.setVisibility(View.VISIBLE);
            radioSetupNext.setChecked(true);
        }
        if (googleAccount != null) {
            RadioButton radioPlayAccount = (RadioButton) activity.findViewById(R.id.play_account_modify_button);
            radioPlayAccount.setVisibility(View.GONE);
        }
        // On a managed profile, the option to skip device-owner provisioning is not offered.
        if (DeviceOwnerUtil.isManagedProfile(activity)) {
            RadioButton radioDeviceOwnerSetupSkip = (RadioButton) activity.findViewById(R.id.device_owner_provisioning_skip_button);
            radioDeviceOwnerSetupSkip.setVisibility(View.GONE);
        }
    }

    /**
     * 設定状態の更新
     */
    static public void updateAllStatus(Activity activity,
                                       RequiredSettingsChecker.SetupState type,
                                       View.OnClickListener clickListener) {
        // Each update touches only its own row's views, so the rows do not depend on one another's
        // results.
        updateAccessibilityStatus(activity, type);
        updateUsageStats(activity, type);
        updatePersonalUsageStats(activity, type);
        updateWorkUsageStats(activity, type);
        // The settings button gets the given listener whatever the setup state. If the layout
        // lacks the button, this step is skipped.
        setSettingsButtonListener(activity, type, clickListener);
        updateSystemSettings(activity, type);
        updateContactsPermission(activity, type);
        updateTelephonyPermission(activity, type);
        updateLocationPermission(activity, type);
        updateStoragePermission(activity, type);
        updateCalendarPermission(activity, type);
        updateCallRedirection(activity, type);
    }

    /**
     * Not null-checked, unlike the personal and work usage-stats rows, so this row must exist in
     * the layout. The same holds for the call-redirection and general usage-stats rows.
     */
    static private void hideAccessibilityLayout(Activity activity) {
        final LinearLayout layout = activity.findViewById(R.id.settings_accessibility_layout);
        layout.setVisibility(View.GONE);
    }

    static private void hideCallRedirectionLayout(final Activity activity) {
        final LinearLayout layout = activity.findViewById(R.id.settings_call_redirection_app_layout);
        layout.setVisibility(View.GONE);
    }

    /**
     * Null-checked because this row may be absent from the layout.
     */
    static private void hidePersonalUsageStatsLayout(final Activity activity) {
        final LinearLayout layout = activity.findViewById(R.id.settings_personal_usage_stats_layout);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    static private void hideUsageStatsLayout(final Activity activity) {
        final LinearLayout layout = activity.findViewById(R.id.settings_usage_stats_layout);
        layout.setVisibility(View.GONE);
    }

    static private void hideWorkUsageStatsLayout(final Activity activity) {
        final LinearLayout layout = activity.findViewById(R.id.settings_work_usage_stats_layout);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    static private void setSettingsButtonListener(final Activity activity,
                                                  final RequiredSettingsChecker.SetupState type,
                                                  View.OnClickListener clickListener) {
        final Button btnSettings = activity.findViewById(R.id.settings_button);
        if (btnSettings != null) {
            btnSettings.setOnClickListener(clickListener);
        }
    }

    static private void setCheckIcon(final Activity activity, final boolean isEnabled, final int viewId) {
        // A missing view is skipped silently, so a row absent from the layout does not break
        // updateAllStatus.
        ImageView imgCheck = (ImageView) activity.findViewById(viewId);
        if (imgCheck != null) {
            if (isEnabled) {
                imgCheck.setImageDrawable(activity.getDrawable(R.drawable.required_settings_enable_icon));
            } else {
                imgCheck.setImageDrawable(activity.getDrawable(R.drawable.required_settings_disable_icon));
            }
        }
    }

    static private void setDetailText(final Activity activity, final boolean isEnabled, final int viewId) {
        TextView detail = (TextView) activity.findViewById(viewId);
        if (detail != null) {
            // Enabled shows the enabled string in green; disabled shows the disabled string in the
            // platform's darker gray.
            if (isEnabled) {
                detail.setText(R.string.required_setting_enabled);
                detail.setTextColor(activity.getResources().getColor(R.color.required_settings_enabled_green));
            } else {
                detail.setText(R.string.required_setting_disabled);
                detail.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
            }
        }
    }

    static private void updateAccessibilityStatus(Activity activity, SetupState settingType) {
        // The row is shown only while setup is incomplete, and reflects whether the accessibility
        // service is active.
        if (DeviceOwnerUtil.isSetupIncomplete(activity)) {
            boolean isParamsValid = AppUtil.isAccessibilityServiceActive(activity);
            setCheckIcon(activity, isParamsValid, R.id.settings_accessibility_check_icon);
            setDetailText(activity, isParamsValid, R.id.settings_accessibility_detail_enabled);
        } else {
            hideAccessibilityLayout(activity);
        }
    }

    static private void updateCallRedirection(final Activity activity, SetupState settingType) {
        // The row is hidden when the role check fails. Otherwise it shows whether this app is set
        // for call redirection.
        if (RequiredSettingsChecker.isRoleSupported(activity)) {
            boolean isCallRedirectionSet = RequiredSettingsChecker.isCallRedirectionSet(activity);
            setCheckIcon(activity, isCallRedirectionSet, R.id.settings_call_redirection_app_check_icon);
            setDetailText(activity, isCallRedirectionSet, R.id.settings_call_redirection_app_detail_enabled);
        } else {
            hideCallRedirectionLayout(activity);
        }
    }

    static private void updateWorkUsageStats(Activity activity, SetupState settingType) {
        // For a ready device owner with a bound control service, the work permission comes from
        // that service. A null result hides the row instead of showing disabled.
        if (DeviceOwnerUtil.isDeviceOwnerReady(activity) && ControlServiceClient.isServiceBound(activity)) { // デバイスオーナー機器
            Boolean hasUsagePermission = ControlServiceClient.getInstance().getWorkUsageStatsPermission();
            if (hasUsagePermission !=null) {
                final boolean enabled = hasUsagePermission.booleanValue();
                setCheckIcon(activity, enabled, R.id.settings_work_usage_stats_check_icon);
                setDetailText(activity, enabled, R.id.settings_work_usage_stats_detail_enabled);
            } else {
                hideWorkUsageStatsLayout(activity);
            }
        } else if (DeviceOwnerUtil.isProvisioningComplete(activity) && DeviceOwnerUtil.isOrgOwnedProfileOwner(activity)) {
            final boolean hasUsagePermission = AppUtil.hasUsageStatsPermission(activity);
            setCheckIcon(activity, hasUsagePermission, R.id.settings_work_usage_stats_check_icon);
            setDetailText(activity, hasUsagePermission, R.id.settings_work_usage_stats_detail_enabled);
        } else {
            hideWorkUsageStatsLayout(activity);
        }
    }

    static private void updatePersonalUsageStats(Activity activity, SetupState settingType) {
        // Complements updateUsageStats: both need setup to be incomplete or the device owner to be
        // ready, and isRebindTarget decides which row is shown. Example: device owner ready and a
        // rebind target gives personal row shown, general row hidden. With neither setup
        // condition, both rows are hidden.
        if ((DeviceOwnerUtil.isSetupIncomplete(activity) || DeviceOwnerUtil.isDeviceOwnerReady(activity))
                && ControlServiceClient.isRebindTarget(activity)) {
            boolean isPermitted = AppUtil.hasUsageStatsPermission(activity);
            setCheckIcon(activity, isPermitted, R.id.settings_personal_usage_stats_check_icon);
            setDetailText(activity, isPermitted, R.id.settings_personal_usage_stats_detail_enabled);
        } else {
            hidePersonalUsageStatsLayout(activity);
        }
    }

    static private void updateUsageStats(Activity activity, SetupState settingType) {
        // The same local usage-stats permission as the personal row, shown only when the device is
        // not a rebind target.
        if ((DeviceOwnerUtil.isSetupIncomplete(activity) || DeviceOwnerUtil.isDeviceOwnerReady(activity))
                && !ControlServiceClient.isRebindTarget(activity)) {
            boolean isPermitted = AppUtil.hasUsageStatsPermission(activity);
            setCheckIcon(activity, isPermitted, R.id.settings_usage_stats_check_icon);
            setDetailText(activity, isPermitted, R.id.settings_usage_stats_detail_enabled);
        } else {
            hideUsageStatsLayout(activity);
        }
    }

    static private void updateSystemSettings(Activity activity, SetupState settingType) {
        // Write access to system settings is a special access checked through canWrite, not a
        // runtime permission. This row is never hidden.
        boolean isSettingsAllowed = Settings.System.canWrite(activity);
        setCheckIcon(activity, isSettingsAllowed, R.id.settings_system_check_icon);
        setDetailText(activity, isSettingsAllowed, R.id.settings_system_detail_enabled);
    }

    static private void updateContactsPermission(Activity activity, SetupState settingType) {
        boolean isPermitted = RequiredSettingsChecker.isPermissionGranted(
                activity, Manifest.permission.READ_CONTACTS);
        setCheckIcon(activity, isPermitted, R.id.settings_contact_premission_check_icon);
        setDetailText(activity, isPermitted, R.id.settings_contact_premission_detail_enabled);
    }

    static private void updateTelephonyPermission(Activity activity, SetupState settingType) {
        boolean isPermitted = RequiredSettingsChecker.isPermissionGranted(
                activity, Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_NUMBERS is checked only when READ_PHONE_STATE is already granted and the
        // device requires extended permissions. Example: phone state granted but phone numbers
        // denied on such a device gives disabled.
        if (isPermitted && DeviceCapabilities.requiresExtendedPermissions()) {
            isPermitted = isPermitted && RequiredSettingsChecker.isPermissionGranted(
                    activity, "android.permission.READ_PHONE_NUMBERS");
        }
        setCheckIcon(activity, isPermitted, R.id.settings_tel_info_permission_check_icon);
        setDetailText(activity, isPermitted, R.id.settings_tel_info_permission_detail_enabled);
    }

    static private void updateLocationPermission(Activity activity, SetupState settingType) {
        boolean isPermitted = RequiredSettingsChecker.isPermissionGranted(
                activity, Manifest.permission.ACCESS_FINE_LOCATION);
        setCheckIcon(activity, isPermitted, R.id.settings_location_permission_check_icon);
        setDetailText(activity, isPermitted, R.id.settings_location_permission_detail_enabled);
    }

    static private void updateStoragePermission(Activity activity, SetupState settingType) {
        boolean isPermitted = RequiredSettingsChecker.isPermissionGranted(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Same pattern: on devices requiring extended permissions, read-storage access also needs
        // all-files access before the row shows enabled.
        if (isPermitted && DeviceCapabilities.requiresExtendedPermissions()) {
            isPermitted = isPermitted && RequiredSettingsChecker.isAllFilesAccessGranted();
        }
        setCheckIcon(activity, isPermitted, R.id.settings_storage_permission_check_icon);
        setDetailText(activity, isPermitted, R.id.settings_storage_permission_detail_enabled);
    }

    static private void updateCalendarPermission(Activity activity, SetupState settingType) {
        // Only WRITE_CALENDAR is checked; read access is not consulted for this row.
        boolean isPermitted = RequiredSettingsChecker.isPermissionGranted(activity, Manifest.permission.WRITE_CALENDAR);
        setCheckIcon(activity, isPermitted, R.id.settings_calendar_permission_check_icon);
        setDetailText(activity, isPermitted, R.id.settings_calendar_permission_detail_enabled);
    }
}
