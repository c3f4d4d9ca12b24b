/*
 * Shows the policies currently applied to the device: password rules, wipe and lock thresholds,
 * encryption, hardware restrictions, Wi-Fi and outgoing-call state, location reporting, agent
 * removal and, for a device owner, extra user restrictions. Values come from PolicyDispatcher's
 * stored policy, from DevicePolicyManager for the DeviceAdminEventReceiver admin component, and
 * from DeviceOwnerUtil. Helper methods turn them into display text, which is set into views under
 * rootView. onResume registers updateReceiver and calls refreshAll, and onPause unregisters the
 * receiver, so broadcast updates arrive only while the screen is resumed. refreshAll rewrites each
 * section's text on every call, so one method serves both the first display and later updates.
 */
package app.devicemanagement;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AccountRestrictions;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.Logger;
import app.util.PolicyScheduler;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

import java.util.Calendar;
import java.util.List;

public class DeviceLimitFragment extends PolicyFragment {

    /**
     * Calls refreshAll on the app's UPDATE_INFO broadcast, but only when the intent carries the
     * "UpdateDeviceSettings" extra; other broadcasts on the same action are ignored here. The work
     * goes to a new thread that posts straight back to the UI thread, so the refresh runs after
     * onReceive has returned, on the activity captured when the broadcast arrived. isAdded is
     * checked inside the posted Runnable because the fragment may have been detached by then, and
     * refreshAll would otherwise touch the views and resources of a fragment with no activity.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final Activity activity = getActivity();
            Thread t = new Thread() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            Logger.debug("-----> Receiving Updates...");

                            if (intent.hasExtra("UpdateDeviceSettings")) {
                                refreshAll();
                            }
                        }

                    });
                }
            };
            t.start();
        }

    };

    /**
     * Asks DevicePolicyManager for the minimum password length set through this app's admin
     * component. A result of 0 means no minimum is set and selects the unset text; the length is
     * still passed as a format argument.
     */
    private String getPasswordMinLengthText() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        int length = devicePolicyManager.getPasswordMinimumLength(
                new ComponentName(getActivity(), DeviceAdminEventReceiver.class));

        // 長さの指定がない場合
        if (length == 0) {
            return getString(R.string.password_min_unset, length);
        }

        return getString(R.string.password_min_set, length);
    }

    private String getPasswordQualityText() {
        return DevicePolicyUtil.getPasswordExpireSummary(getActivity().getApplicationContext());
    }

    private String getPasswordComplexityText() {
        return DevicePolicyUtil.getPasswordHistorySummary(getActivity().getApplicationContext());
    }

    private String getPasswordExpiryText() {
        return DevicePolicyUtil.getScreenLockIntervalSummary(getActivity().getApplicationContext());
    }

    /**
     * Only type 1 maps to the fixed-date text; any other number, including an unexpected one,
     * falls back to the irregular-date text.
     */
    private String getLocationNoticeTypeText(int typeNo) {
        return getString((typeNo == 1)
                ? R.string.location_fixed_date
                : R.string.location_irregular_date);
    }

    /**
     * Reads the interval policy as a raw string, defaulting to "0" when it is missing, and inserts
     * it unchanged into the location_interval format string.
     */
    private String formatLocationInterval() {
        String pointCount = PolicyDispatcher.getPolicyString(
                getActivity(), "location_interval_time", "0");
        return String.format(getString(R.string.location_interval), pointCount);
    }

    /**
     * Turns a stored comma-separated list of zero-based weekday numbers into localized day names
     * joined by "/". Adding 1 maps 0..6 onto Calendar.SUNDAY..SATURDAY, so "0,2" gives
     * Sunday/Tuesday. A number outside 0..6 is skipped by continue, which also skips its
     * separator. An entry that is not an integer is logged and skipped, so "1,x,9" yields only
     * Monday. A missing or empty policy is returned at once as the empty string.
     */
    private String formatWeekdays(String key) {
        String weekdays = PolicyDispatcher.getPolicyString(getActivity(), key, "");
        if (TextUtils.isEmpty(weekdays)) {
            return weekdays;
        }

        StringBuilder sb = new StringBuilder();

        String[] values = weekdays.split(",");
        for (String value : values) {
            try {
                final int weekday = Integer.parseInt(value);
                switch (weekday + 1) {
                    case Calendar.SUNDAY:    sb.append(getString(R.string.sunday));    break;
                    case Calendar.MONDAY:    sb.append(getString(R.string.monday));    break;
                    case Calendar.TUESDAY:   sb.append(getString(R.string.tuesday));   break;
                    case Calendar.WEDNESDAY: sb.append(getString(R.string.wednesday)); break;
                    case Calendar.THURSDAY:  sb.append(getString(R.string.thursday));  break;
                    case Calendar.FRIDAY:    sb.append(getString(R.string.friday));    break;
                    case Calendar.SATURDAY:  sb.append(getString(R.string.saturday));  break;
                    default:
                        continue;
                }
                sb.append("/");

            } catch (NumberFormatException e) {
                Logger.warnWithCause(e.getMessage(), e);
            }
        }

        // Every appended name is followed by "/", so a non-empty result ends with exactly one
        // separator to drop; when nothing matched, the builder is empty and is left as is.
        if (sb.length() > 0) {
            // 最後の"/"を削除
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Fills the password-related rows. The summary is built only when the "password_restrict"
     * policy is on, as five lines that each end in a newline; otherwise the profile-unset text is
     * shown.
     */
    private void updatePasswordRestrictions() {

        String passwordRestrict;
        String passwordRestrictHistory;
        String localLock;

        boolean policyOn = PolicyDispatcher.getPolicyBoolean(
                getActivity(), "password_restrict", false);

        if (policyOn) {
            StringBuilder sb = new StringBuilder();
            sb.append(describeCurrentPasswordPolicy()).append("\n");
            sb.append(getPasswordMinLengthText()).append("\n");
            sb.append(getPasswordQualityText()).append("\n");
            sb.append(getPasswordComplexityText()).append("\n");
            sb.append(getPasswordExpiryText()).append("\n");
            passwordRestrict = sb.toString();
        } else {
            passwordRestrict = getString(R.string.profile_unset);
        }
        TextView textPasswordRestrict = (TextView) rootView.findViewById(R.id.text_view_password_restrict);
        textPasswordRestrict.setText(passwordRestrict);

        // The wipe threshold comes from DevicePolicyManager, not from the stored policy. A result
        // of 0 means no wipe-after-failures limit is set; any other count, for example 10, is
        // formatted into password_history_set.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        int cnt = devicePolicyManager.getMaximumFailedPasswordsForWipe(
                new ComponentName(getActivity(), DeviceAdminEventReceiver.class));
        Logger.debug("cnt=" + cnt);
        if (cnt == 0) {
            passwordRestrictHistory = getString(R.string.localwipe_unset);
        } else {
            passwordRestrictHistory = String.format(getString(R.string.password_history_set), cnt);
        }
        TextView textPasswordRestrictHistory = (TextView) rootView.findViewById(R.id.text_view_password_history_set);
        textPasswordRestrictHistory.setText(passwordRestrictHistory);

        // デバイスオーナーの場合のみ表示
        if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext())) {
            LinearLayout localLockLayout = (LinearLayout)rootView.findViewById(R.id.local_lock);
            localLockLayout.setVisibility(View.VISIBLE);
            View localLockLine = rootView.findViewById(R.id.local_lock_line);
            localLockLine.setVisibility(View.VISIBLE);


            int maxAttemptsCnt = PolicyDispatcher.getPolicyInt(getContext(),
                    "max_failed_password_attempts", 0);
            boolean localLockPolicy = PolicyDispatcher.getPolicyBoolean(getContext(),
                    "local_lock_policy", false);

            Logger.debug("maxAttemptsCnt=" + maxAttemptsCnt);
            if (!localLockPolicy) {
                localLock = getString(R.string.localwipe_unset);
            } else {
                localLock = String.format(getString(R.string.password_history_set), maxAttemptsCnt);
            }
            TextView textViewLocalLock = (TextView) rootView.findViewById(R.id.text_view_local_lock);
            textViewLocalLock.setText(localLock);
        }

    }

    /**
     * Starts from describeRestrictionState(true) and may override it. The always-policy check is
     * tested first and gives describeRestrictionState(false); otherwise the password policy gives
     * the password-required text. If neither holds, the starting value is shown.
     */
    private void updateDeleteAgentPolicy() {
        String agentPolicy = describeRestrictionState(true);
        if (PolicyDispatcher.isAgentDeletePolicyAlways(getContext())) {
            agentPolicy = describeRestrictionState(false);

        } else if (PolicyDispatcher.isAgentDeletePolicyPassword(getContext())) {
            agentPolicy = getString(R.string.restric_password);
        }

        TextView agentTextView = (TextView) rootView.findViewById(R.id.text_view_agent_delete_policy);
        agentTextView.setText(agentPolicy);

    }

    /**
     * Filled only by refreshAll, when the app is a device owner. Apart from the permission and
     * modify-accounts rows, each row reads either a stored PolicyDispatcher boolean (default
     * false) or DeviceOwnerUtil.isAppAllowedInProfile and passes the result through
     * describeRestrictionState.
     */
    private void refreshDevicePolicies() {
        String appPermissionPolicyString = PolicyDispatcher.getPolicyString(getActivity(), "application_permission_policy", "");
        String appPermissionPolicy;
        // Only the exact strings "grant" and "deny" select those texts; the default empty string
        // and any other value show the prompt text.
        if(appPermissionPolicyString.equals("grant")) {
            appPermissionPolicy = getString(R.string.common_values_grant);

        } else if(appPermissionPolicyString.equals("deny")) {
            appPermissionPolicy = getString(R.string.common_values_deny);

        } else {
            appPermissionPolicy = getString(R.string.common_values_prompt);

        }
        TextView appPermissionPolicyText = (TextView) rootView.findViewById(R.id.text_view_application_permission_policy);
        appPermissionPolicyText.setText(appPermissionPolicy);

        String screenCaptureDisabled = describeRestrictionState(PolicyDispatcher.getPolicyBoolean(getActivity(), "screen_capture_disabled", false));
        TextView screenCaptureDisabledText = (TextView) rootView.findViewById(R.id.text_view_screen_capture_disabled);
        screenCaptureDisabledText.setText(screenCaptureDisabled);

        String disallowDataRoaming = describeRestrictionState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "disallow_data_roaming", false));
        TextView disallowDataRoamingText = (TextView) rootView.findViewById(R.id.text_view_disallow_data_roaming);
        disallowDataRoamingText.setText(disallowDataRoaming);


        String disallowAddUser = describeRestrictionState(DeviceOwnerUtil.isAppAllowedInProfile(
                getActivity(), "disallow_add_user"));
        TextView disallowAddUserText =
                (TextView) rootView.findViewById(R.id.text_view_disallow_add_user);
        disallowAddUserText.setText(disallowAddUser);

        String disallowRemoveUser = describeRestrictionState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "disallow_remove_user", false));
        TextView disallowRemoveUserText = (TextView) rootView.findViewById(R.id.text_view_disallow_remove_user);
        disallowRemoveUserText.setText(disallowRemoveUser);

        // This row uses getAccountRestrictionText, which tells restriction of all accounts apart
        // from restriction of Google accounts only.
        String disallowModifyAccounts = getAccountRestrictionText(DeviceOwnerUtil.isAppAllowedInProfile(
                getActivity(), "disallow_modify_accounts"));
        TextView disallowModifyAccountsText = (TextView) rootView.findViewById(R.id.text_view_disallow_modify_accounts);
        disallowModifyAccountsText.setText(disallowModifyAccounts);

        String disallowUninstallApps = describeRestrictionState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "disallow_uninstall_apps", false));
        TextView disallowUninstallAppsText = (TextView) rootView.findViewById(R.id.text_view_disallow_uninstall_apps);
        disallowUninstallAppsText.setText(disallowUninstallApps);

        String disallowInstallUnknownSources = describeRestrictionState(DeviceOwnerUtil.isAppAllowedInProfile(
                getActivity(), "disallow_install_unknown_sources"));
        TextView disallowInstallUnknownSourcesText = (TextView) rootView.findViewById(R.id.text_view_disallow_install_unknown_sources);
        disallowInstallUnknownSourcesText.setText(disallowInstallUnknownSources);

        String disallowSms = describeRestrictionState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "disallow_sms", false));
        TextView disallowSmsText = (TextView) rootView.findViewById(R.id.text_view_disallow_sms);
        disallowSmsText.setText(disallowSms);

        String disallowFactoryReset = describeRestrictionState(DeviceOwnerUtil.isAppAllowedInProfile(
                getActivity(), "disallow_factory_reset"));
        TextView disallowFactoryResetText = (TextView) rootView.findViewById(R.id.text_view_disallow_factory_reset);
        disallowFactoryResetText.setText(disallowFactoryReset);

        // 開発者向けオプションの制限
        String disallowDebuggingFeatures = describeRestrictionState(DeviceOwnerUtil.isAppAllowedInProfile(
                getActivity(), "disallow_debugging_features"));
        TextView disallowDebuggingFeaturesText = (TextView) rootView.findViewById(R.id.text_view_disallow_debugging_features);
        disallowDebuggingFeaturesText.setText(disallowDebuggingFeatures);

        // ネットワークのリセット 許可拒否
        rootView.findViewById(R.id.linear_layout_disallow_detwork_reset).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.view_line_disallow_detwork_reset).setVisibility(View.VISIBLE);

        String disallowDetworkReset = describeRestrictionState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "disallow_network_reset", false));
        TextView disallowDetworkResetText = (TextView) rootView.findViewById(R.id.text_view_disallow_detwork_reset);
        disallowDetworkResetText.setText(disallowDetworkReset);

        // Safe boot の拒否 許可
        rootView.findViewById(R.id.linear_layout_disallow_safe_boot).setVisibility(View.VISIBLE);

        String setSafeBoot = describeRestrictionState(DeviceOwnerUtil.isAppAllowedInProfile(
                getActivity(), "disallow_safe_boot"));
        TextView disallowSafeBootText = (TextView) rootView.findViewById(R.id.text_view_disallow_safe_boot);
        disallowSafeBootText.setText(setSafeBoot);

        String disallowConfigMobileNetworks = describeRestrictionState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "disallow_config_mobile_networks", false));
        TextView disallowConfigMobileNetworksText = (TextView) rootView.findViewById(R.id.text_view_disallow_config_mobile_networks);
        disallowConfigMobileNetworksText.setText(disallowConfigMobileNetworks);
    }

    /**
     * When the restriction is on, it fetches the restricted account list and asks
     * AccountRestrictions whether modification is disallowed for those accounts: yes gives the
     * all-accounts text and no gives the Google-only text. When it is off, the unrestricted text
     * is returned. The Boolean is unboxed by the if, so it must not be null.
     */
    protected String getAccountRestrictionText(Boolean disallow) {
        if(disallow) {
            List accounts = AccountRestrictions.getRestrictedAccounts(getContext());
            if(AccountRestrictions.isAccountModificationDisallowed(getContext(), accounts)) {
                return getString(R.string.restricted_all_account);

            } else {
                return getString(R.string.restricted_google_only);

            }

        } else {
            return getString(R.string.unrestricted);

        }

    }

    /**
     * Encryption state comes from PolicyScheduler rather than from the stored policy map.
     */
    private void updateEncryptStorage() {
        String encryptStorage = describeSetState(
                PolicyScheduler.isStorageEncryptionEnabled(getActivity()));
        TextView textEncryptStorage = (TextView) rootView.findViewById(R.id.text_view_encrypt_storage);
        textEncryptStorage.setText(encryptStorage);
    }

    /**
     * Each of the six rows reads a stored boolean by key through getRestrictionText. The keys must
     * match those the policy store writes; the storage row, for example, uses
     * "external_storage_state".
     */
    private void updateRestrictions() {
        // Bluetooth
        String bluetoothRestrict = getRestrictionText("bluetooth_restrict");
        TextView textViewRestrictBluetooth = (TextView) rootView.findViewById(R.id.text_view_restrict_bluetooth);
        textViewRestrictBluetooth.setText(bluetoothRestrict);

        // Wi-Fi
        String wifiRestrict = getRestrictionText("wifi_restrict");
        TextView textViewRestrictWifi = (TextView) rootView.findViewById(R.id.text_view_restrict_wifi);
        textViewRestrictWifi.setText(wifiRestrict);

        // Camera
        String cameraRestrict = getRestrictionText("camera_restrict");
        TextView textViewRestrictCamera = (TextView) rootView.findViewById(R.id.text_view_restrict_camera);
        textViewRestrictCamera.setText(cameraRestrict);

        // Storage
        String storageRestrict = getRestrictionText("external_storage_state");
        TextView textViewRestrictCStorage = (TextView) rootView.findViewById(R.id.text_view_restrict_storage);
        textViewRestrictCStorage.setText(storageRestrict);

        // USB
        String usbRestrict = getRestrictionText("usb_restrict");
        TextView textViewRestrictUsb = (TextView) rootView.findViewById(R.id.text_view_restrict_usb);
        textViewRestrictUsb.setText(usbRestrict);

        // Tethering
        String tetheringRestrict = getRestrictionText("tethering_restrict");
        TextView textViewRestrictTethering = (TextView) rootView.findViewById(R.id.text_view_restrict_tethering);
        textViewRestrictTethering.setText(tetheringRestrict);
    }

    /**
     * A missing key reads as false before describeBanState turns the value into text.
     */
    private String getRestrictionText(String key) {
        boolean allowed = PolicyDispatcher.getPolicyBoolean(getActivity(), key, false);
        return describeBanState(allowed);
    }

    /**
     * The on/off text is always set, but when "location_check" is off the whole detail block is
     * hidden and nothing else is read. When it is on, notice type 1 (also the default when the
     * policy is missing) shows the start, end, interval and cycle weekdays and hides the times
     * row. Any other type shows the times row and the fixed weekdays and hides the other three
     * rows.
     */
    private void updateLocationCheck() {
        String locationCheck = describeRetrievingState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "location_check", false));
        TextView textLocationCheck = (TextView) rootView.findViewById(R.id.text_view_location_check);
        textLocationCheck.setText(locationCheck);

        // 位置情報を取る指定のない場合
        if (!PolicyDispatcher.getPolicyBoolean(getActivity(),
                "location_check", false)) {
            rootView.findViewById(R.id.linear_layout_location_all).setVisibility(View.GONE);
            return;
        }
        rootView.findViewById(R.id.linear_layout_location_all).setVisibility(View.VISIBLE);

        // 取得回数の種類
        int noticeType = PolicyDispatcher.getPolicyInt(getActivity(),
                "location_notice_interval", 1);
        String locationNoticeTypeString = getLocationNoticeTypeText(noticeType);

        TextView textLocationNoticeType = (TextView) rootView.findViewById(R.id.text_view_location_notice_type);
        textLocationNoticeType.setText(locationNoticeTypeString);

        if (1 == noticeType) {
            // 固定間隔
            rootView.findViewById(R.id.linear_layout_location_notice_start).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linear_layout_location_notice_end).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linear_layout_location_notice_interval).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linear_layout_location_notice_times).setVisibility(View.GONE);

            // Start and end times are shown exactly as stored, or as the empty string when
            // missing.
            String tempStartTime = PolicyDispatcher.getPolicyString(getActivity(),
                    "location_notice_start", "");
            String startTime = tempStartTime;
            TextView textLocationNoticeStart = (TextView) rootView.findViewById(R.id.text_view_location_notice_start);
            textLocationNoticeStart.setText(startTime);

            String tempEndTime = PolicyDispatcher.getPolicyString(getActivity(),
                    "location_notice_end", "");
            String endTime = tempEndTime;
            TextView textLocationNoticeEnd = (TextView) rootView.findViewById(R.id.text_view_location_notice_end);
            textLocationNoticeEnd.setText(endTime);

            TextView textLocationNoticeInterval = (TextView) rootView.findViewById(R.id.text_view_location_notice_interval);
            textLocationNoticeInterval.setText(formatLocationInterval());

            TextView textLocationNoticeWeekday = (TextView) rootView.findViewById(R.id.text_view_location_notice_weekday);
            textLocationNoticeWeekday.setText(formatWeekdays("location_interval_weekday_cycle"));

        } else {
            // 不定間隔
            rootView.findViewById(R.id.linear_layout_location_notice_start).setVisibility(View.GONE);
            rootView.findViewById(R.id.linear_layout_location_notice_end).setVisibility(View.GONE);
            rootView.findViewById(R.id.linear_layout_location_notice_interval).setVisibility(View.GONE);
            rootView.findViewById(R.id.linear_layout_location_notice_times).setVisibility(View.VISIBLE);

            // Joins the stored comma-separated times with "/", so "09:00,18:00" becomes
            // "09:00/18:00". A missing policy splits into one empty entry, which appends a lone
            // "/"; the trim below removes it and leaves an empty row.
            StringBuilder timesTextBuilder = new StringBuilder();
            String[] fixedTimes = PolicyDispatcher.getPolicyString(getActivity(),
                    "location_fixed_times", "").split(",");
            for (int i = 0; i < fixedTimes.length; i++) {
                timesTextBuilder.append(fixedTimes[i]);
                timesTextBuilder.append("/");
            }
            if (timesTextBuilder.length() > 0) {
                // 最後の"/"を削除
                timesTextBuilder.deleteCharAt(timesTextBuilder.length() - 1);
            }
            String times = timesTextBuilder.toString();
            TextView textLocationNoticeTimes = (TextView) rootView.findViewById(R.id.text_view_location_notice_times);
            textLocationNoticeTimes.setText(times);

            TextView textLocationNoticeWeekday = (TextView) rootView.findViewById(R.id.text_view_location_notice_weekday);
            textLocationNoticeWeekday.setText(formatWeekdays("location_interval_weekday_fixed"));
        }
    }

    /**
     * The flag reads as false when missing and is turned into text by describeSetState.
     */
    private void updateWifiAccessState() {

       String wifiAccessState = describeSetState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "wifi_access_state", false));
        TextView textViewWifiAccessState = (TextView) rootView.findViewById(R.id.text_view_wifi_access_state);
        textViewWifiAccessState.setText(wifiAccessState);
    }

    private void updateRestrictOutgoingState() {
        String restrictOutgoingState = describeSetState(PolicyDispatcher.getPolicyBoolean(getActivity(),
                "restrict_outgoing_state", false));

        TextView textViewForbiddingEmergency = (TextView) rootView.findViewById(R.id.text_view_restrict_outgoing_state);
        textViewForbiddingEmergency.setText(restrictOutgoingState);
    }

    /**
     * Pairs with the registration in onResume. Any exception, such as unregistering a receiver
     * that was never registered, is logged instead of ending the pause with a crash.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if(updateReceiver != null) {
                getActivity().unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.errorWithCause("Can't unregister receiver", e);
        }
    }

    /**
     * Registers for the app's UPDATE_INFO action with RECEIVER_NOT_EXPORTED, so broadcasts from
     * other apps are not delivered, and then refreshes. onResume already runs on the UI thread, so
     * runOnUiThread runs refreshAll immediately. Refreshing on every resume picks up policy
     * changes made while the receiver was unregistered.
     */
    @Override
    public void onResume() {
        super.onResume();
        // インテントフィルターを作成
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
        // ブロードキャストレシーバを登録
        getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
    }

    /**
     * The common sections are refreshed first. The device-owner block is filled by
     * refreshDevicePolicies and shown only when isDeviceOwnerApp2 is true; otherwise its container
     * is hidden and its rows are not filled.
     */
    private void refreshAll() {
        updatePasswordRestrictions();
        updateEncryptStorage();
        updateRestrictions();
        updateWifiAccessState();
        updateRestrictOutgoingState();
        updateLocationCheck();

        updateDeleteAgentPolicy();

        if(DeviceOwnerUtil.isDeviceOwnerApp2(getActivity())) {
            refreshDevicePolicies();
            rootView.findViewById(R.id.linear_layout_device_owner_all).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.linear_layout_device_owner_all).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views are only inflated here; all policy text is filled in later, when onResume calls
        // refreshAll.
        rootView = inflater.inflate(R.layout.fragment_device_limit, container,
                false);

        initViews();

        return rootView;
    }

    private void initViews() {
    }

    // この画面の動作開始
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
