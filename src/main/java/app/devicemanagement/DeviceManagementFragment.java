/*
 * Shows the device's current management-policy settings as read-only rows on one screen, each row
 * holding a label built from stored policy values. onResume registers a receiver for the app's
 * update-info broadcast and then calls refreshAllPolicies. That method runs the area updaters in a
 * fixed order: security, device control, network, applications, users, agent control, support
 * messages, work profile. Each updater reads a stored flag and control type through a policy
 * class, compares the type with enum constant names, picks a string resource and writes it into a
 * view under rootView. Rows that do not apply to the current management mode (device owner,
 * profile owner, organisation-owned profile owner, personal profile only) are hidden. Every
 * updater needs rootView, so a refresh is only valid after onCreateView has run. The work password
 * rows may be filled later by an asynchronous callback instead of inline.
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

import policy.AccountModifyPolicy2;
import policy.AgentDeletePolicy;
import policy.AlwaysOnVpnPolicy2;
import policy.AlwaysOnVpnWorkPolicy;
import policy.AndroidBeamPolicy2;
import policy.AppUninstallPolicy;
import policy.BackupRestriction;
import policy.BluetoothPolicy2;
import policy.BluetoothRestriction;
import policy.CameraPolicy2;
import policy.CameraRestriction;
import policy.ClipboardPolicy2;
import policy.CommandPolling;
import policy.ComplianceAction;
import policy.DataRestriction;
import policy.DataRoaming;
import policy.DebuggingFeaturesPolicy2;
import policy.DataRestriction;
import policy.EmergencyDevicePolicy2;
import policy.ExternalMediaPolicy;
import policy.ExternalStorageAction;
import policy.FactoryResetPolicy2;
import policy.FactoryResetProtectionPolicy2;
import policy.RestrictState;
import policy.FailedPasswordPolicy;
import policy.GooglePlayManagedAccountPolicy;
import policy.GooglePlayProtectPolicy2;
import policy.HeadsetMode;
import policy.KeyguardFeature2;
import policy.KeyguardPolicy2;
import policy.KeyguardSettingPolicy;
import policy.LastKnownLocationPolicy;
import policy.LockAction;
import policy.LongSupportMessagePolicy;
import policy.ManagedRestrictFlag;
import policy.ManagedRestrictOption;
import policy.MaximumTimeoffPolicy;
import policy.MobileNetworkPolicy2;
import policy.NetworkResetPolicy2;
import policy.ManagedRestrictLevel;
import policy.OutgoingCallPolicy2;
import policy.PeriodMode;
import policy.PermissionGrantMode;
import policy.PlayProtectPolicy;
import policy.PowerSaveModePolicy;
import policy.ProcessRestriction;
import policy.ProfileTarget;
import policy.ProtectedDataType;
import policy.RestrictLevel;
import policy.RestrictOnly;
import policy.RestrictOption;
import policy.RestrictOrIgnore;
import policy.RestrictPolicy;
import policy.RestrictState;
import policy.RestrictToggle;
import policy.RestrictionAction;
import policy.RestrictionAction2;
import policy.RestrictionScope;
import policy.RuntimePermissionMode;
import policy.RuntimePermissionPolicy2;
import policy.SafeBootPolicy2;
import policy.ScreenCaptureControl;
import policy.SelectionMode;
import policy.SettingsApplication;
import policy.ShortSupportMessage;
import policy.SimCardChangePolicy2;
import policy.SmsPolicy2;
import policy.StorageEncryptionPolicy2;
import policy.SystemUpdatePolicy2;
import policy.TetheringPolicy2;
import policy.UnknownSourcesPolicy;
import policy.UnknownSourcesPolicy2;
import policy.UninstallAppsRestriction;
import policy.UsbConnectionPolicy2;
import policy.UserAddPolicy2;
import policy.RestrictToggle;
import policy.UserRemovePolicy2;
import policy.VoiceRestriction;
import policy.WifiConnectionPolicy2;
import policy.WipeAction;
import policy.WipeType;
import policy.WorkAccountModifyPolicy2;
import policy.WorkAndroidBeamPolicy2;
import policy.WorkAppUninstallPolicy;
import policy.WorkCameraPolicy2;
import policy.RestrictFlagSet;
import policy.WorkCopyPastePolicy;
import policy.WorkGooglePlayAccountPolicy;
import policy.WorkPassword;
import policy.WorkPasswordFailed;
import policy.ExternalDeviceRestriction;
import policy.WorkRuntimePermission;
import policy.WorkScreenCapture;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.command.profile.ProfileStateTracker;
import com.syneren.android.mdm.syneren.command.profile.managed.security.KeyguardSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkKeyguardSetting;
import com.syneren.android.mdm.control.BindServiceException;

import java.util.Calendar;
import java.util.List;

import app.util.AccountRestrictions;
import app.util.AppUtil;
import app.util.BluetoothAndAdminPolicies;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.AgentText;
import app.util.Logger;
import app.policy.PasswordPolicy2;
import app.deviceadmin.ManagerCallbackAdapter;
import app.core.PeriodicMonitoringConfig;
import bundle.PasswordBundleBuilder;
import com.syneren.android.mdm.control.ControlServiceClient;

/**
 * Screen fragment whose only state is the inflated rootView and the update receiver. rootView is
 * set in onCreateView and read by every update method through findViewById. Each update method
 * looks up its view ids fresh on every call, so refreshing twice repeats the same writes.
 */
public class DeviceManagementFragment extends PolicyFragment {

  /**
   * Inflates the screen layout and keeps it in rootView before any refresh can run; onResume,
   * which triggers the first refresh, comes after this in the fragment lifecycle.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself; passing true would attach it twice.
    rootView = inflater.inflate(R.layout.fragment_device_management, container, false );
    // bindViews has an empty body, so this call does nothing beyond ordering; the update methods
    // find their views themselves.
    bindViews();
    return rootView;
  }

  // 画面の更新を行うブロードキャストレシーバー
  private BroadcastReceiver deviceUpdateReceiver = new BroadcastReceiver() {
    // Called on the main thread for each matching broadcast while registered, that is between
    // onResume and onPause. It starts a worker thread whose only action is to post the refresh
    // back to the UI thread, so the views are still written on the UI thread.
    @Override
    public void onReceive(Context context, Intent intent) {
      // The activity is captured when the broadcast arrives and kept in a final local so the
      // anonymous thread can reach it after onReceive returns.
      final Activity activity = getActivity();
      new Thread() {
        @Override
        public void run() {
          // View changes have to run on the UI thread, so the refresh is queued there rather than
          // run on the worker thread.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The fragment may be detached by the time the posted runnable executes. getString
              // and the rootView lookups need an attached fragment, so the refresh is skipped in
              // that case.
              if (!isAdded()) return;
              Logger.debug("-----> Receiving Updates...");
              // Only the presence of this extra is checked and its value is not read. Broadcasts
              // on the same action that lack the extra are received but cause no refresh.
              if (intent.hasExtra("UpdateDeviceSettings")) {
                // 画面の更新を行う
                refreshAllPolicies();
              }
            }
          });
        }
      }.start();
    }
  };

  /**
   * セキュリティ設定エリアの表示
   */
  private void updateSecurityPolicies() {
    // パスワード設定
    updatePasswordControlPolicy();
    // パスワード失敗設定
    updatePasswordFailedPolicy();
    // 端末の制限設定
    updateEmergencyDevicePolicy();
    // 位置情報確認設定
    updateLocationCheck();
    // 実行時のパーミッション設定
    updateRuntimePermission();
    // ストレージの暗号化
    updateEncryptStorage();
    // キーガード機能設定
    updateKeyguardSetting();
  }

  /**
   * 実行時のパーミッション設定を更新します
   */
  private void updateRuntimePermission() {
    // Device Ownerではない場合、非表示
    boolean isDeviceOwner = DeviceOwnerUtil.isDeviceOwnerApp2(getContext());
    // Starts empty; on the device-owner path it is replaced by a label before it is written, and
    // on the other path it is never shown.
    String typeName = "";
    // Permission handling is shown only to a device owner; every other mode hides the whole row in
    // the else branch.
    if (isDeviceOwner) {
      // The prompt label is the fallback for any stored control type other than auto_grant or
      // auto_deny.
      typeName = getString(R.string.common_values_prompt);
      // パーミッション制御方法
      String controlType = RuntimePermissionPolicy2.getRuntimePermissionControlType(getContext(), PermissionGrantMode.prompt.name());
      // The stored value is read with prompt's name as the default, so a missing setting shows the
      // prompt label. For example, "auto_deny" selects the deny label, and an unknown string keeps
      // prompt.
      if (controlType.equals(PermissionGrantMode.auto_grant.name())) {
        typeName = getString(R.string.common_values_grant);
      } else if (controlType.equals(PermissionGrantMode.auto_deny.name())) {
        typeName = getString(R.string.common_values_deny);
      }
      setTextViewText(typeName, R.id.text_view_runtime_permission);
    } else {
      // 非表示
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_runtime_permission);
      // GONE removes the row from the layout, so nothing is left showing for non-device-owner
      // modes.
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * ストレージを暗号化を更新します
   */
  private void updateEncryptStorage() {
    // ストレージの暗号化
    boolean isEnableEncryptStorage = StorageEncryptionPolicy2.isStorageEncryptionEnabled(getContext(), false);
    // The encryption flag has already been read at this point, but it is displayed only when the
    // device is neither personal-profile-only nor an organisation-owned profile owner.
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      //非表示
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_encrypt_storage);
      linearLayout.setVisibility(View.GONE);
    } else {
      // The boolean is turned into display text by describeSetState and written without any change
      // to the row's visibility.
      String encryptStorage = describeSetState(isEnableEncryptStorage);
      setTextViewText(encryptStorage, R.id.text_view_encrypt_storage);
    }
  }

  /**
   * 端末制限設定を更新します。
   */
  private void updateEmergencyDevicePolicy() {
    // 端末制限(enable/disable)
    boolean isEmergencyDeviceEnabled = EmergencyDevicePolicy2.isEmergencyDeviceEnabled(getContext(), false);
    // Unset is the label a non-empty but disabled policy shows; setPolicyRow keeps a row visible
    // whenever its text is non-empty.
    String emergencyDevicePolicyControl = getString(R.string.profile_unset);
    // Blank text in these two modes means the disabled row is hidden by setPolicyRow. In every
    // other mode the disabled row stays visible and shows the unset label.
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      emergencyDevicePolicyControl = "";
    }
    //　端末制限（ロック、データ削除）
    String wipeTargets = EmergencyDevicePolicy2.getEmergencyDeviceWipeTargets(getContext(), "");
    // Only an enabled policy has a meaningful control type. device_lock and device_wipe each map
    // to their own label, and any other value, including the empty default, maps to the
    // no-device-control label.
    if (isEmergencyDeviceEnabled) {
      String emergencyDevicePolicyControlType = EmergencyDevicePolicy2.getEmergencyDeviceControlType(getContext(), "");
      if (emergencyDevicePolicyControlType.equals(LockAction.device_lock.name())) {
        emergencyDevicePolicyControl = getString(R.string.device_limit_local_lock);
      } else if (emergencyDevicePolicyControlType.equals(LockAction.device_wipe.name())) {
        emergencyDevicePolicyControl = getString(R.string.device_limit_password_history_set);
      } else {
        emergencyDevicePolicyControl = getString(R.string.device_management_no_device_control);
      }
    }

    // Enabled shows the row with the chosen label. Disabled shows it only if the text is
    // non-empty, as described at the start of this method.
    setPolicyRow(isEmergencyDeviceEnabled, emergencyDevicePolicyControl, R.id.text_view_emergency_device_policy_control, R.id.linear_layout_emergency_device_policy_control);

    // Accumulates one label per selected wipe target, joined with "/" by joinWithSlash.
    String wipeType = "";
    // 通話履歴
    if (isEmergencyDeviceEnabled && wipeTargets.contains(ProtectedDataType.call_histories.name())) {
      wipeType = joinWithSlash(wipeType, getString(R.string.device_management_emergency_delete_call_historyl));
    }
    // SMS/MMS
    if (isEmergencyDeviceEnabled && wipeTargets.contains(ProtectedDataType.sms_histories.name())) {
      wipeType = joinWithSlash(wipeType, getString(R.string.device_management_emergency_delete_sms));
    }
    // Wifi
    if (isEmergencyDeviceEnabled && wipeTargets.contains(ProtectedDataType.wifi_settings.name())) {
      wipeType = joinWithSlash(wipeType, getString(R.string.device_management_emergency_delete_wifi));
    }
    // SDメモリ
    if (isEmergencyDeviceEnabled && wipeTargets.contains(ProtectedDataType.physical_external_media.name())) {
      wipeType = joinWithSlash(wipeType, getString(R.string.device_management_emergency_delete_sd_memory));
    }
    // 本体内データ
    if (isEmergencyDeviceEnabled && wipeTargets.contains(ProtectedDataType.device_storage.name())) {
      wipeType = joinWithSlash(wipeType, getString(R.string.device_management_emergency_delete_device_storage));
    }
    // 連絡先
    if (isEmergencyDeviceEnabled && wipeTargets.contains(ProtectedDataType.contacts.name())) {
      wipeType = joinWithSlash(wipeType, getString(R.string.device_management_emergency_delete_device_contact));
    }
    // カレンダー
    if (isEmergencyDeviceEnabled && wipeTargets.contains(ProtectedDataType.calendar_events.name())) {
      wipeType = joinWithSlash(wipeType, getString(R.string.device_management_emergency_delete_device_calendar));
    }
    // An enabled policy with no recognised target shows unset rather than a blank value.
    if (isEmergencyDeviceEnabled && TextUtils.isEmpty(wipeType)) {
      wipeType = getString(R.string.profile_unset);
    }
    // When the policy is disabled, wipeType is still empty, so this row is hidden.
    setPolicyRow(isEmergencyDeviceEnabled, wipeType, R.id.text_view_emergency_device_policy_delete_data, R.id.linear_layout_emergency_device_policy_delete_data);

  }

  /**
   * Puts a "/" between the two parts only when the first is non-empty. For example, ("", "A")
   * gives "A" and ("A", "B") gives "A/B", so the emergency wipe list never starts with a
   * separator.
   */
  private String joinWithSlash(String text, String text2) {
    // TextUtils.isEmpty treats both null and "" as empty, so neither case gets a separator.
    if(!TextUtils.isEmpty(text)) {
      text += "/";
    }
    return text + text2;
  }

  /**
   * Fills the device-level lock screen features row. The row is hidden entirely when
   * DevicePolicyUtil reports an active admin without owner status.
   */
  private void updateKeyguardSetting() {
    // デバイス管理設定
    if (!DevicePolicyUtil.isAdminActiveWithoutOwner(getContext())) {
      // Both values are read before the branch; the target selection is only used when the feature
      // is enabled.
      boolean isKeyguardEnabled = KeyguardSettingPolicy.isKeyguardSettingEnabled(getContext(), false);
      String controlKeyguardTargets = KeyguardSettingPolicy.getKeyguardSettingControlTargetsSelection(getContext(), "");
      TextView controlKeyguardSetting = (TextView) rootView.findViewById(R.id.text_view_keyguard_setting_control);
      TextView controlKeyguardTargetsSetting = (TextView) rootView.findViewById(R.id.text_view_keyguard_setting_targets);
      // When enabled, the targets row is made visible explicitly, because an earlier refresh with
      // the feature off may have hidden it.
      if (isKeyguardEnabled) {
        controlKeyguardSetting.setText(R.string.profile_set);
        rootView.findViewById(R.id.linear_layout_keyguard_setting_targets).setVisibility(View.VISIBLE);
        // false selects the personal target list inside keyguardTargetsText; the work variant
        // passes true.
        controlKeyguardTargetsSetting.setText(keyguardTargetsText(controlKeyguardTargets, false));
      } else {
        // 非表示
        LinearLayout linearLayoutTargets = (LinearLayout) rootView.findViewById(R.id.linear_layout_keyguard_setting_targets);
        // The targets row is hidden while the control row stays and shows unset.
        linearLayoutTargets.setVisibility(View.GONE);
        controlKeyguardSetting.setText(R.string.profile_unset);
      }
    } else {
      // 非表示
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_keyguard_setting);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 位置情報確認設定を更新します。
   */
  private void updateLocationCheck() {
    // Fills the location reporting group. Notice type 1 uses a start/end/interval schedule, type 2
    // uses a list of fixed times, and any other type hides every schedule row.
    boolean isLocationCheckEnabled = LastKnownLocationPolicy.getLocationEnabled(getContext(), false);
    // The enabled flag is turned into display text by describeRetrievingState.
    String locationCheckText = describeRetrievingState(isLocationCheckEnabled);
    // In personal-profile-only mode the text is blank. The row is then hidden when the feature is
    // disabled and shown empty when it is enabled.
    setPolicyRow(isLocationCheckEnabled, DeviceOwnerUtil.isPersonalProfileOnly(getContext()) ? "" : locationCheckText, R.id.text_view_location_check, R.id.linear_layout_device_limit_location_check);
    // The whole group container is toggled here, so the inner rows only matter while the feature
    // is enabled.
    if (isLocationCheckEnabled) {
      rootView.findViewById(R.id.linear_layout_location_all).setVisibility(View.VISIBLE);
      // A missing notice type defaults to 1, the start/end/interval schedule.
      int noticeType = LastKnownLocationPolicy.getNoticeInterval(getContext(), 1);
      setTextViewText(locationNoticeTypeText(noticeType), R.id.text_view_location_notice_type);
      // Type 1 shows start, end and interval and hides the fixed-times row. The start and end
      // strings are shown exactly as stored, with "" as their default.
      if (1 == noticeType) {
        setPolicyRow(true, LastKnownLocationPolicy.getNoticeStart(getContext(), ""), R.id.text_view_location_notice_start, R.id.linear_layout_location_notice_start);
        setPolicyRow(true, LastKnownLocationPolicy.getNoticeEnd(getContext(), ""), R.id.text_view_location_notice_end, R.id.linear_layout_location_notice_end);
        setPolicyRow(true, locationIntervalText(), R.id.text_view_location_notice_interval, R.id.linear_layout_location_notice_interval);
        setPolicyRow(false, "", R.id.text_view_location_notice_times, R.id.linear_layout_location_notice_times);
        // The weekday text comes from the cycle-type weekday list; type 2 reads a separate
        // fixed-type list.
        setTextViewText(weekdaysText(LastKnownLocationPolicy.getIntervalWeekdayCycle(getContext(),"")), R.id.text_view_location_notice_weekday);
      } else if (2 == noticeType) {
        setPolicyRow(false, "", R.id.text_view_location_notice_start, R.id.linear_layout_location_notice_start);
        setPolicyRow(false, "", R.id.text_view_location_notice_end, R.id.linear_layout_location_notice_end);
        setPolicyRow(false, "", R.id.text_view_location_notice_interval, R.id.linear_layout_location_notice_interval);
        String fixedTime = LastKnownLocationPolicy.getFixedTimes(getContext(),"");
        StringBuilder locationFixedTimeText = new StringBuilder();
        // Each time is appended followed by "/", and the trailing slash is removed afterwards. For
        // example, "a,b" becomes "a/b". An empty stored value splits into a single "" element, so
        // the builder holds just "/", which is then removed, leaving "".
        String[] times = fixedTime.split(",");
        for (int i=0; i<times.length; i++) {
          locationFixedTimeText.append(times[i]);
          locationFixedTimeText.append("/");
        }
        // Guards deleteCharAt. After the loop at least one "/" is always present, since split
        // returns at least one element.
        if (locationFixedTimeText.length() > 0) {
          locationFixedTimeText.deleteCharAt(locationFixedTimeText.length()-1);
        }
        setPolicyRow(true, locationFixedTimeText.toString(), R.id.text_view_location_notice_times, R.id.linear_layout_location_notice_times);
        setTextViewText(weekdaysText(LastKnownLocationPolicy.getIntervalWeekdayFixed(getContext(),"")), R.id.text_view_location_notice_weekday);
      } else {
        setPolicyRow(false, "", R.id.text_view_location_notice_start, R.id.linear_layout_location_notice_start);
        setPolicyRow(false, "", R.id.text_view_location_notice_end, R.id.linear_layout_location_notice_end);
        setPolicyRow(false, "", R.id.text_view_location_notice_interval, R.id.linear_layout_location_notice_interval);
        setPolicyRow(false, "", R.id.text_view_location_notice_times, R.id.linear_layout_location_notice_times);
        setPolicyRow(false, "", R.id.text_view_location_notice_weekday, R.id.linear_layout_location_notice_weekday);
      }
    } else {
      // With location checking disabled, the whole group is hidden regardless of the inner rows'
      // earlier state.
      rootView.findViewById(R.id.linear_layout_location_all).setVisibility(View.GONE);
    }
  }

  /**
   * Maps the notice type to its label using the same 1 and 2 values as updateLocationCheck. Every
   * other value, including 0 or a negative, gets the movement-based label.
   */
  private String locationNoticeTypeText(int noticeType) {
    if (1 == noticeType) {
      return getString(R.string.location_fixed_date);
    }
    if (2 == noticeType) {
      return getString(R.string.location_irregular_date);
    }
    return getString(R.string.location_move);
  }

  private String locationIntervalText() {
    // The interval is read as a string (default "0") and substituted into the location_interval
    // format resource, so the resource's placeholder has to accept a string.
    return String.format(getString(R.string.location_interval), LastKnownLocationPolicy.getIntervalTime(getContext(), "0"));
  }

  /**
   * Turns a comma-separated list of 0-based weekday numbers into "/"-joined day labels in stored
   * order. For example, "1,3" gives the Monday and Wednesday labels.
   */
  private String weekdaysText(String interval) {
    if(!TextUtils.isEmpty(interval)) {
      StringBuilder intervals = new StringBuilder();
      // Only commas separate entries; spaces are not trimmed, so " 2" fails to parse and is
      // skipped.
      String[] data = interval.split(",");
      for (int i = 0; i < data.length; i++) {
        try {
          // An entry that is not a number throws NumberFormatException, which is logged below, and
          // the remaining entries are still processed.
          int cycle = Integer.parseInt(data[i]);
          // Adding 1 aligns the stored 0 to 6 range with Calendar.SUNDAY (1) through
          // Calendar.SATURDAY (7). For example, a stored 0 is Sunday and 6 is Saturday. Values
          // outside 0 to 6 match no case and add nothing.
          switch (cycle + 1) {
            case Calendar.SUNDAY:
              intervals.append(getString(R.string.sunday));
              intervals.append("/");
              break;
            case Calendar.MONDAY:
              intervals.append(getString(R.string.monday));
              intervals.append("/");
              break;
            case Calendar.TUESDAY:
              intervals.append(getString(R.string.tuesday));
              intervals.append("/");
              break;
            case Calendar.WEDNESDAY:
              intervals.append(getString(R.string.wednesday));
              intervals.append("/");
              break;
            case Calendar.THURSDAY:
              intervals.append(getString(R.string.thursday));
              intervals.append("/");
              break;
            case Calendar.FRIDAY:
              intervals.append(getString(R.string.friday));
              intervals.append("/");
              break;
            case Calendar.SATURDAY:
              intervals.append(getString(R.string.saturday));
              intervals.append("/");
              break;
          }
        } catch (NumberFormatException e) {
          Logger.warnWithCause(e.getMessage(), e);
        }
      }
      // Each matched day leaves a trailing "/", which is removed once here. If nothing matched,
      // the result is "".
      if (intervals.length() > 0) {
        intervals.deleteCharAt(intervals.length() - 1);
      }
      return intervals.toString();
    }
    // A null or empty input is returned as is, so the caller may receive null for a null input.
    return interval;
  }

  /**
   * The forPersonal=false form, used by the work password rows in the personal-only and
   * organisation-owned modes.
   */
  private String defaultPasswordMinimumLengthText() {
    return passwordMinimumLengthText(false);
  }

  /**
   * Returns the device's minimum password length label, or "" when a password complexity
   * requirement is in force.
   */
  private String passwordMinimumLengthText(boolean forPersonal) {
    DevicePolicyManager dpm = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
    ComponentName deviceAdminComponentName = new ComponentName(getActivity(), DeviceAdminEventReceiver.class);
    // A profile owner asking about the personal side, on a device that supports it, reads from the
    // parent-profile DevicePolicyManager, which reports the policy applied to the personal profile
    // rather than the work profile.
    if (DeviceOwnerUtil.isProfileOwnerApp2(getContext()) && forPersonal && DeviceCapabilities.supportsParentProfileInstance()) {
      dpm = dpm.getParentProfileInstance(deviceAdminComponentName);
    }
    // When a complexity requirement applies, the length label is suppressed. Both callers also
    // hide the length row in that case, so the empty text is never shown.
    if (hasPasswordComplexity(forPersonal)) {
      return "";
    }
    // The framework returns 0 when no minimum length is set for this admin component.
    int minimumPasswordLength = dpm.getPasswordMinimumLength(deviceAdminComponentName);
    // 0 maps to the unset label and any other value to the set label with the number filled in.
    // For example, 8 produces the set label formatted with 8.
    return getString(minimumPasswordLength == 0 ? R.string.password_min_unset : R.string.password_min_set, minimumPasswordLength);
  }

  /**
   * Same 0-versus-set mapping as passwordMinimumLengthText, but for a length already taken from a
   * policy bundle instead of the DevicePolicyManager.
   */
  private String formatPasswordMinimumLength(int length) {
    return getString(length == 0 ? R.string.password_min_unset : R.string.password_min_set, length);
  }

  /**
   * The forPersonal=false form of availablePeriodText.
   */
  private String defaultAvailablePeriodText() {
    return availablePeriodText(false);
  }

  /**
   * Despite the method name, the label comes from DevicePolicyUtil's password-history label, with
   * the application context passed along.
   */
  private String availablePeriodText(boolean forPersonal) {
    return DevicePolicyUtil.getPasswordHistoryLabel(getActivity().getApplicationContext(), forPersonal);
  }

  /**
   * The forPersonal=false form of passwordLimitText.
   */
  private String defaultPasswordLimitText() {
    return passwordLimitText(false);
  }

  /**
   * Produces the password-expiry label for the chosen side from DevicePolicyUtil.
   */
  private String passwordLimitText(boolean forPersonal) {
    return DevicePolicyUtil.getPasswordExpireLabel(getActivity().getApplicationContext(), forPersonal);
  }

  /**
   * The forPersonal=false form of lockTimeText.
   */
  private String defaultLockTimeText() {
    return lockTimeText(false);
  }

  /**
   * Produces the screen-lock interval label for the chosen side from DevicePolicyUtil.
   */
  private String lockTimeText(boolean forPersonal) {
    return DevicePolicyUtil.getScreenLockIntervalLabel(getActivity().getApplicationContext(), forPersonal);
  }

  /**
   * The forPersonal=false form of weakAuthTimeoutText.
   */
  private String defaultWeakAuthTimeoutText() {
    return weakAuthTimeoutText(false);
  }

  /**
   * Gives "" when the password policy is off, the unset label when the timeout is 0, and otherwise
   * whole hours followed by a unit string.
   */
  private String weakAuthTimeoutText(boolean forPersonal) {
    Context context = getActivity().getApplicationContext();
    // The fully qualified name is needed because the simple name PasswordPolicy2 in this file
    // refers to the imported app.policy class, a different type.
    boolean enabled = policy.PasswordPolicy2.getPasswordEnabled(context, false);
    int weakAuthTimeout = policy.PasswordPolicy2.getWeakAuthTimeout(context);
    // Only a profile owner asking about the work side switches to the work password values. A
    // forPersonal=false call from any other mode keeps the personal values.
    if (!forPersonal && DeviceOwnerUtil.isProfileOwnerApp2(context)) {
      enabled = WorkPassword.getEnabled(context, false);
      weakAuthTimeout = WorkPassword.getWeakAuthTimeout(context);
    }
    // Disabled returns "" at once, which hides the row. Enabled with a zero timeout returns the
    // unset label.
    if(enabled) {
      if(weakAuthTimeout == 0) {
        return context.getString(R.string.profile_unset);
      }
    } else {
      return "";
    }
    // The timeout is divided by 3,600,000, the number of milliseconds in an hour, and rounded
    // down. For example, 5,400,000 gives 1 and 86,400,000 gives 24.
    int timeoutHours = (int) Math.floor(weakAuthTimeout / 3600000.0);
    return timeoutHours + context.getString(R.string.caption_passwordpolicy_weak_auth_timeout_unit);
  }

  /**
   * 管理アプリ削除制限を更新します
   */
  private void updateDeviceAdminPolicy() {
    // エージェント操作制御
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      // Hides the agent control row in these modes, but the label below is still computed and
      // written into the hidden view.
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_agent_control);
      linearLayout.setVisibility(View.GONE);
    }
    boolean isAgentDeleteEnabled = AgentDeletePolicy.isAgentDeleteEnabled(getContext(), false);
    // The fallback label depends on the mode: the ban label normally, and the restricted label for
    // a device owner. It is used when the policy is disabled or the action is unrecognised.
    String deleteAgentType = getString(R.string.profile_ban);
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext())) {
      deleteAgentType = getString(R.string.restricted);
    }
    // An enabled policy maps restrict, password, block_screen and do_nothing to their own labels.
    // Any other action keeps the mode-based fallback.
    if (isAgentDeleteEnabled) {
      String agentDeletePolicy = AgentDeletePolicy.getAgentDeletePolicy(getContext());
      if (agentDeletePolicy.equals(ComplianceAction.restrict.name())) {
        deleteAgentType = getString(R.string.restricted);
      } else if (agentDeletePolicy.equals(ComplianceAction.password.name())) {
        deleteAgentType = getString(R.string.restric_password);
      } else if (agentDeletePolicy.equals(ComplianceAction.block_screen.name())) {
        deleteAgentType = getString(R.string.profile_ban);
      } else if (agentDeletePolicy.equals(ComplianceAction.do_nothing.name())) {
        deleteAgentType = getString(R.string.profile_allow);
      }
    }
    setTextViewText(deleteAgentType, R.id.text_view_device_admin_remove_policy);

    // コマンド取得間隔
    if (!AppUtil.isPlayServicesAvailable(getContext())) {
      boolean enableCommandPolling = CommandPolling.getEnabled(getContext(), false);
      String commandPolling = getString(R.string.profile_unset);
      if (enableCommandPolling) {
        // The last stored monitoring value is passed as the default, so it is shown when no
        // polling interval of its own is stored.
        long lastPolling = PeriodicMonitoringConfig.getLongValue(getContext(), PeriodicMonitoringConfig.MonitoringKey.MONITORING);
        long interval = CommandPolling.getInterval(getContext(), lastPolling);
        // The interval is turned into a string and substituted into the command_polling_interval
        // format resource.
        commandPolling = String.format(getString(R.string.command_polling_interval), String.valueOf(interval));
      }
      // The separator line and the row are made visible only here in this file.
      rootView.findViewById(R.id.view_command_polling_setting_line).setVisibility(View.VISIBLE);
      LinearLayout pollingLayout = (LinearLayout) rootView.findViewById(R.id.layout_view_command_polling_setting);
      pollingLayout.setVisibility(View.VISIBLE);
      setTextViewText(commandPolling, R.id.text_view_command_polling_setting);
    }
  }

  /**
   * アプリケーション設定を更新します
   */
  private void updateApplicationPolicies() {
    // アプリケーション設定
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext())) {
      boolean isAppUninstallEnabled = AppUninstallPolicy.getUninstallEnabled(getContext(), false);
      // Allow is shown unless the policy is enabled and its control type is restrict.
      String uninstallAppType = getString(R.string.profile_allow);
      if (isAppUninstallEnabled) {
        String appUninstallPolicy = AppUninstallPolicy.getControlType(getContext(), "");
        if (appUninstallPolicy.equals(UninstallAppsRestriction.restrict.name())) {
          uninstallAppType = getString(R.string.restricted);
        }
      }
      setTextViewText(uninstallAppType, R.id.text_view_uninstall_apps_policy);

      //　不明ソースからのアプリインストール制御
      boolean isManaged = ProfileStateTracker.isManaged(getContext());
      boolean enableInstallUnknownSource = UnknownSourcesPolicy2.isUnknownSourcesInstallEnabled(getContext(), false);
      // Restricted is the default, so an unmanaged device shows restricted whatever is stored.
      String unknownSourceInstallStr = getString(R.string.restricted);
      // On a managed device, enabled shows restricted whatever the control type is, and disabled
      // shows allow.
      if(isManaged) {
        if (enableInstallUnknownSource) {
          String unknownSourceInstallControl = UnknownSourcesPolicy2.getUnknownSourcesInstallControlType(getContext(), "");
          if (unknownSourceInstallControl.equals(RestrictOnly.restrict.name())) {
            unknownSourceInstallStr = getString(R.string.restricted);
          }
        } else {
          unknownSourceInstallStr = getString(R.string.profile_allow);
        }
      }
      setTextViewText(unknownSourceInstallStr, R.id.text_view_install_unknown_sources_policy);

      //　Google Play Protect
      boolean isGooglePlayProtectRestrict = GooglePlayProtectPolicy2.isGooglePlayProtectEnabled(getContext(), false);
      String googlePlayProtectStr = getString(R.string.profile_allow);
      // The Play Protect row shows restricted only when the policy is enabled with the restrict
      // control type; otherwise it shows allow.
      if (isGooglePlayProtectRestrict == true) {
        String googlePlayProtectControl = GooglePlayProtectPolicy2.getGooglePlayProtectControlType(getContext(), "");
        if (googlePlayProtectControl.equals(RestrictPolicy.restrict.name())) {
          googlePlayProtectStr = getString(R.string.restricted);
        }
      }
      setTextViewText(googlePlayProtectStr, R.id.text_view_play_protect);

      // Googleアカウントマネージド
      boolean isGooglePlayManagedAccountEnabled = GooglePlayManagedAccountPolicy.isGooglePlayManagedAccountEnabled(getContext(), false);
      // The managed-account row reports only the enabled flag: limited when set, unlimited
      // otherwise.
      String googlePlayManagedAccountRestrict = getString(R.string.unlimited);
      if(isGooglePlayManagedAccountEnabled) {
        googlePlayManagedAccountRestrict = getString(R.string.limited);
      }
      setTextViewText(googlePlayManagedAccountRestrict, R.id.text_view_play_managed_account);

    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_uninstall_apps_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // The settings-application row depends on the wifi-disable permission check, not on the
    // management mode.
    if(BluetoothAndAdminPolicies.hasDisableWifiPermission(getContext())) {
      // アプリケーションパッケージ制限
      boolean enable = SettingsApplication.getEnabled(getContext(), false);
      // All-applications is shown unless the policy is enabled with the restrict control type,
      // which switches it to the only-application label.
      String defaultValue = getString(R.string.device_management_settings_application_all);
      if (enable) {
        String controlType = SettingsApplication.getControlType(getContext(), "");
        if (controlType.equals(VoiceRestriction.restrict.name())) {
          defaultValue = getString(R.string.device_management_settings_only_application);
        }
      }
      setTextViewText(defaultValue, R.id.text_view_settings_application_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_settings_application_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // When the settings row is shown but the device-owner rows above it are not, the separator
    // line between them is hidden.
    if(!DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) && BluetoothAndAdminPolicies.hasDisableWifiPermission(getContext())) {
      rootView.findViewById(R.id.view_line_settings_application_policy).setVisibility(View.GONE);
    }

    // With neither row group shown, the section title is hidden too, so no empty heading is left.
    if((BluetoothAndAdminPolicies.hasDisableWifiPermission(getContext()) == false) && (!DeviceOwnerUtil.isDeviceOwnerApp2(getContext()))) {
      TextView textView = (TextView) rootView.findViewById(R.id.text_view_application_control_title);
      textView.setVisibility(View.GONE);
    }
  }

  /**
   * ネットワーク制限設定 を更新します
   */
  private void updateNetworkPolicies() {
    // One variable is reused for every row here. Each branch that writes it assigns it first, so
    // no label carries over from the previous row.
    String typeName = "";
    // The section caption is hidden in personal-profile-only mode; the rows below are hidden one
    // by one under their own conditions.
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      TextView textView = (TextView) rootView.findViewById(R.id.text_view_caption_network_control);
      textView.setVisibility(View.GONE);
    }
    // Wifi接続
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_wifi_connection_policy);
      linearLayout.setVisibility(View.GONE);
    } else {
      // Wifi connection shows only set or unset from the enabled flag; no control type is read.
      boolean enableWifiConnection = WifiConnectionPolicy2.isWifiConnectionEnabled(getContext(), false);
      if (enableWifiConnection) {
        typeName = getString(R.string.profile_set);
      } else {
        typeName = getString(R.string.profile_unset);
      }
      setTextViewText(typeName, R.id.text_view_wifi_connection_policy);
    }

    // 通話発信制御
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_outgoing_call_policy);
      linearLayout.setVisibility(View.GONE);
    } else {
      boolean enableOutgoingCallDial = OutgoingCallPolicy2.getOutgoingCallEnabled(getContext(), false);
      if (enableOutgoingCallDial) {
        typeName = getString(R.string.profile_set);
      } else {
        typeName = getString(R.string.profile_unset);
      }
      setTextViewText(typeName, R.id.text_view_outgoing_call_policy);
    }

    // SIMカード切替制御
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_sim_card_change_policy);
      linearLayout.setVisibility(View.GONE);
    } else {
      boolean enableSimChanged = SimCardChangePolicy2.isSimChangeEnabled(getContext(), false);
      if (enableSimChanged) {
        typeName = getString(R.string.profile_set);
      } else {
        typeName = getString(R.string.profile_unset);
      }
      setTextViewText(typeName, R.id.text_view_sim_card_change_policy);
    }

    // 常時接続VPN
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext())) {
      boolean isAlwaysOnVpnEnabled = AlwaysOnVpnPolicy2.getAlwaysOnVpnEnabled(getContext(), false);
      if (isAlwaysOnVpnEnabled) {
        typeName = getString(R.string.profile_set);
      } else {
        typeName = getString(R.string.profile_unset);
      }
      setTextViewText(typeName, R.id.text_view_always_on_vpn_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_always_on_vpn_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // データローミング設定
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isDataRoamingEnabled = DataRoaming.getEnabled(getContext(), false);
      typeName = getString(R.string.profile_allow);
      if (isDataRoamingEnabled) {
        String dataRoamingControlType = DataRoaming.getControlType(getContext(), "");
        // These checks compare the enum constant's name() as a string. Any of the imported enums
        // whose constant is named restrict gives the same text, so the enum chosen here does not
        // affect the result.
        if (dataRoamingControlType.equals(DataRestriction.restrict.name())) {
          typeName = getString(R.string.restricted);
        }
      }
      setTextViewText(typeName, R.id.text_view_data_roaming_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_data_roaming_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // モバイルネットワーク設定
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isMobileNetworkEnabled = MobileNetworkPolicy2.getMobileNetworkEnabled(getContext(), false);
      typeName = getString(R.string.profile_allow);
      if (isMobileNetworkEnabled) {
        String mobileNetworkControlType = MobileNetworkPolicy2.getControlType(getContext(), "");
        if (mobileNetworkControlType.equals(BackupRestriction.restrict.name())) {
          typeName = getString(R.string.restricted);
        }
      }
      setTextViewText(typeName, R.id.text_view_config_mobile_networks_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_config_mobile_networks_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // ネットワークリセット設定
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext())) {
      boolean isNetworkResetEnabled = NetworkResetPolicy2.getNetworkResetEnabled(getContext(), false);
      typeName = getString(R.string.profile_allow);
      if (isNetworkResetEnabled) {
        String networkResetControlType = NetworkResetPolicy2.getControlType(getContext(), "");
        if (networkResetControlType.equals(ManagedRestrictLevel.restrict.name())) {
          typeName = getString(R.string.restricted);
        }
      }
      setTextViewText(typeName, R.id.text_view_network_reset_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_network_reset_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // ショートメール設定
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isSMSEnabled = SmsPolicy2.isSmsEnabled(getContext(), false);
      typeName = getString(R.string.profile_allow);
      if (isSMSEnabled) {
        String smsControlType = SmsPolicy2.getSmsControlType(getContext(), "");
        if (smsControlType.equals(VoiceRestriction.restrict.name())) {
          typeName = getString(R.string.restricted);
        }
      }
      setTextViewText(typeName, R.id.text_view_sms_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_sms_policy);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * デバイス管理制限設定を更新します
   */
  private void updateDeviceControlPolicies() {
    // デバイス制限設定キャプション
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      // Only the caption is hidden here; each row below applies its own visibility condition.
      TextView textView = (TextView) rootView.findViewById(R.id.text_view_caption_device_control);
      textView.setVisibility(View.GONE);
    }

    // Reused across the first few rows; each branch assigns it before writing, as in
    // updateNetworkPolicies.
    String typeName = "";
    // 外部メディア設定
    if (!DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      boolean isExternalMediaEnabled = ExternalMediaPolicy.getExternalMediaEnabled(getContext(), false);
      typeName = getString(R.string.profile_allow);
      if (isExternalMediaEnabled) {
        String externalMediaControlType = ExternalMediaPolicy.getExternalMediaControlType(getContext(), "");
        if (externalMediaControlType.equals(ExternalStorageAction.restrict.name())) {
          typeName = getString(R.string.restricted);
        } else if (externalMediaControlType.equals(ExternalStorageAction.block_screen.name())) {
          typeName = getString(R.string.profile_ban);
        } else if (externalMediaControlType.equals(ExternalStorageAction.do_nothing.name())) {
          typeName = getString(R.string.profile_allow);
        }
      }
      setTextViewText(typeName, R.id.text_view_physical_external_media_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_physical_external_media_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // Bluetooth設定
    if (!DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      boolean isBluetoothEnabled = BluetoothPolicy2.getBluetoothEnabled(getContext(), false);
      typeName = getString(R.string.profile_allow);
      if (isBluetoothEnabled) {
        String bluetoothControlType = BluetoothPolicy2.getBluetoothControlType(getContext(), "");
        // Under restrict, the headset-only label replaces restricted when the stored exceptions
        // string contains "headset" anywhere, since the check is a substring match.
        if (bluetoothControlType.equals(RestrictionAction.restrict.name())) {
          String exceptions = BluetoothPolicy2.getBluetoothExceptions(getContext(), "");
          typeName = getString(R.string.restricted);
          if (exceptions.contains(HeadsetMode.headset.name())) {
            typeName = getString(R.string.device_management_bluetooth_connection_headset_only);
          }
        } else if (bluetoothControlType.equals(RestrictionAction.turn_off.name())) {
          typeName = getString(R.string.profile_ban);
        } else if (bluetoothControlType.equals(RestrictionAction.do_nothing.name())) {
          typeName = getString(R.string.profile_allow);
        } else if (bluetoothControlType.equals(RestrictionAction.update_restrict.name())) {
          typeName = getString(R.string.device_management_bluetooth_disallow_config);
        }
      }
      setTextViewText(typeName, R.id.text_view_bluetooth_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_bluetooth_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // テザリング制御
    if (!DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      // Tethering uses the restrict, turn_off and do_nothing mapping without the headset or
      // configuration cases.
      boolean isTetheringEnabled = TetheringPolicy2.isTetheringEnabled(getContext(), false);
      typeName = getString(R.string.profile_allow);
      if (isTetheringEnabled) {
        String tetheringControlType = TetheringPolicy2.getTetheringControlType(getContext(), "");
        if (tetheringControlType.equals(RestrictionAction2.restrict.name())) {
          typeName = getString(R.string.restricted);
        } else if (tetheringControlType.equals(RestrictionAction2.turn_off.name())) {
          typeName = getString(R.string.profile_ban);
        } else if (tetheringControlType.equals(RestrictionAction2.do_nothing.name())) {
          typeName = getString(R.string.profile_allow);
        }
      }
      setTextViewText(typeName, R.id.text_view_tethering_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_tethering_policy);
      linearLayout.setVisibility(View.GONE);
    }

    // カメラ制限
    if (!DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      boolean isCameraEnabled = CameraPolicy2.getCameraEnabled(getContext(), false);
      String defaultValue = getString(R.string.profile_allow);
      if (isCameraEnabled) {
        String cameraControlType = CameraPolicy2.getCameraControlType(getContext(), "");
        // For the camera, the restrict control type shows the ban label, not the restricted label
        // the neighbouring rows use.
        if (cameraControlType.equals(CameraRestriction.restrict.name())) {
          defaultValue = getString(R.string.profile_ban);
        }
      }
      setTextViewText(defaultValue, R.id.text_view_restrict_camera);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_restrict_camera);
      linearLayout.setVisibility(View.GONE);
    }

    // USB接続設定
    if (!DeviceOwnerUtil.isPersonalProfileOnly(getContext())) {
      // USB shows restricted only when enabled with the restrict type; otherwise it shows allow.
      boolean usbConnectionEnabled = UsbConnectionPolicy2.isUsbConnectionEnabled(getContext(), false);
      String usbDefaultValue = getString(R.string.profile_allow);
      if (usbConnectionEnabled) {
        String usbControlType = UsbConnectionPolicy2.getUsbConnectionControlType(getContext(), "");
        if (usbControlType.equals(RestrictOption.restrict.name())) {
          usbDefaultValue = getString(R.string.restricted);
        }
      }
      setTextViewText(usbDefaultValue, R.id.text_view_usb_connection_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_usb_connection_policy);
      linearLayout.setVisibility(View.GONE);
    }

    //クリップボード設定
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext()) || DeviceCapabilities.isClipboardPolicyUnsupported()) {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_clipboard_policy);
      linearLayout.setVisibility(View.GONE);
    } else {
      // Only the enabled flag is read: enabled shows restricted and disabled shows allow, with no
      // control type involved.
      boolean isClipboardEnabled = ClipboardPolicy2.getClipboardEnabled(getContext(), false);
      String clipboardDefaultValue = getString(R.string.profile_allow);
      if (isClipboardEnabled) {
        clipboardDefaultValue = getString(R.string.restricted);
      }
      setTextViewText(clipboardDefaultValue, R.id.text_view_clipboard_policy);
    }

    //緊急用省電力設定
    if (BluetoothAndAdminPolicies.hasDisableWifiPermission(getContext())) {
      boolean isPowerSaveModeEnabeld = PowerSaveModePolicy.isEmergencyPowerSaveModeEnabled(getContext(), false);
      String powerSaveModeDefaultValue = getString(R.string.profile_allow);
      if (isPowerSaveModeEnabeld) {
        String powerSaveModeControlType = PowerSaveModePolicy.getEmergencyPowerSaveModeControlType(getContext(), "");
        if (powerSaveModeControlType.equals(RestrictState.restrict.name())) {
          powerSaveModeDefaultValue = getString(R.string.restricted);
        }
      }
      setTextViewText(powerSaveModeDefaultValue, R.id.text_view_emergency_power_save_mode_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_emergency_power_save_mode_policy);
      linearLayout.setVisibility(View.GONE);
    }

    //コンテンツキャプチャー
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isScreenEnabled = ScreenCaptureControl.getEnabled(getContext(), false);
      String screenCaptureDefaultValue = getString(R.string.profile_allow);
      if (isScreenEnabled) {
        String screenControlType = ScreenCaptureControl.getControlType(getContext(), "");
        if (screenControlType.equals(RestrictToggle.restrict.name())) {
          screenCaptureDefaultValue = getString(R.string.restricted);
        }
      }
      setTextViewText(screenCaptureDefaultValue, R.id.text_view_screen_capture_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_screen_capture_policy);
      linearLayout.setVisibility(View.GONE);
    }

    //Android Beam
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext())) {
      boolean isAndroidBeamEnabled = AndroidBeamPolicy2.getAndroidBeamEnabled(getContext(), false);
      String androidBeamDefaultValue = getString(R.string.profile_allow);
      if (isAndroidBeamEnabled) {
        String androidBeamControlType = AndroidBeamPolicy2.getControlType(getContext(), "");
        if (androidBeamControlType.equals(ManagedRestrictOption.restrict.name())) {
          androidBeamDefaultValue = getString(R.string.restricted);
        }
      }
      setTextViewText(androidBeamDefaultValue, R.id.text_view_android_beam_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_android_beam_policy);
      linearLayout.setVisibility(View.GONE);
    }

    //工場出荷状態にリセット設定
    boolean isManaged = ProfileStateTracker.isManaged(getContext());
    // Factory reset on a device owner defaults to restricted, so an unmanaged device shows
    // restricted. When managed, enabled shows restricted whatever the control type, and disabled
    // shows allow.
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext())) {
      boolean enableFactoryReset = FactoryResetPolicy2.isFactoryResetEnabled(getContext(), false);
      String factoryResetStr = getString(R.string.restricted);
      if(isManaged) {
        if (enableFactoryReset) {
          String factoryResetControl = FactoryResetPolicy2.getFactoryResetControlType(getContext(), "");
          if (factoryResetControl.equals(RestrictState.restrict.name())) {
            factoryResetStr = getString(R.string.restricted);
          }
        } else {
          factoryResetStr = getString(R.string.profile_allow);
        }
      }
      setTextViewText(factoryResetStr, R.id.text_view_factory_reset_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_factory_reset_policy);
      linearLayout.setVisibility(View.GONE);
    }

    //Factory Reset Protection policy
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isFactoryResetProtectionEnabled = FactoryResetProtectionPolicy2.isFactoryResetProtectionEnabled(getContext(), false);
      String factoryResetProtectionStr = getString(R.string.profile_unset);
      if(isManaged) {
        if (isFactoryResetProtectionEnabled) {
          factoryResetProtectionStr = getString(R.string.profile_set);
        } else {
          factoryResetProtectionStr = getString(R.string.profile_unset);
        }
      }
      setTextViewText(factoryResetProtectionStr, R.id.text_view_factory_reset_protection_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_factory_reset_protection_policy);
      linearLayout.setVisibility(View.GONE);
    }

    //デバッグ機能設定
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isDebuggingEnabled = DebuggingFeaturesPolicy2.isDebuggingEnabled(getContext(), false);
      String debuggingStr = getString(R.string.restricted);
      if(isManaged) {
        if (isDebuggingEnabled) {
          String debuggingControl = DebuggingFeaturesPolicy2.getDebuggingControlType(getContext(), "");
          if (debuggingControl.equals(DataRestriction.restrict.name())) {
            debuggingStr = getString(R.string.restricted);
          }
        } else {
          debuggingStr = getString(R.string.profile_allow);
        }
      }
      setTextViewText(debuggingStr, R.id.text_view_debugging_features_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_debugging_features_policy);
      linearLayout.setVisibility(View.GONE);
    }

    //セーフモード設定
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isSafeBootEnabled = SafeBootPolicy2.getSafeBootEnabled(getContext(), false);
      String safeBootStr = getString(R.string.restricted);
      if(isManaged) {
        if (isSafeBootEnabled) {
          String safeBootControl = SafeBootPolicy2.getSafeBootControlType(getContext(), "");
          if (safeBootControl.equals(BluetoothRestriction.restrict.name())) {
            safeBootStr = getString(R.string.restricted);
          }
        } else {
          safeBootStr = getString(R.string.profile_allow);
        }
      }
      setTextViewText(safeBootStr, R.id.text_view_safe_boot_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_safe_boot_policy);
      linearLayout.setVisibility(View.GONE);
    }

    //システムアップデート設定
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isSystemUpdateEnabled = SystemUpdatePolicy2.isSystemUpdateEnabled(getContext(), false);
      String systemUpdateStr = getString(R.string.profile_allow);
      if(isSystemUpdateEnabled) {
        String systemUpdateControl = SystemUpdatePolicy2.getSystemUpdateControlType(getContext(), "");
        if (systemUpdateControl.equals(PeriodMode.restrict.name())) {
          systemUpdateStr = getString(R.string.restricted);
        } else if (systemUpdateControl.equals(PeriodMode.period.name())) {
          systemUpdateStr = getString(R.string.period_restrict);
        } else if (systemUpdateControl.equals(PeriodMode.auto.name())) {
          systemUpdateStr = getString(R.string.auto_update);
        } else if (systemUpdateControl.equals(PeriodMode.windowed.name())) {
          systemUpdateStr = getString(R.string.windowed_update);
        }
      }
      setTextViewText(systemUpdateStr, R.id.text_view_system_update_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_system_update_policy);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * メッセージ設定を更新します。
   */
  private void updateSupportMessage() {
    TextView textViewSupportMessageTitle = (TextView) rootView.findViewById(R.id.support_message_category_title);
    LinearLayout linearLayoutSupportMessage = (LinearLayout) rootView.findViewById(R.id.support_message_frame);
    // Both views are hidden first and shown again only for eligible modes, so a refresh after the
    // mode changes leaves no stale section visible.
    textViewSupportMessageTitle.setVisibility(View.GONE);
    linearLayoutSupportMessage.setVisibility(View.GONE);

    if(DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      textViewSupportMessageTitle.setVisibility(View.VISIBLE);
      linearLayoutSupportMessage.setVisibility(View.VISIBLE);
      // 短い説明文
      boolean isSupportMessageEnabled = ShortSupportMessage.getSupportMessageEnabled(getContext(), false);
      // Unset is shown when the message is disabled. When it is enabled, the stored text is shown
      // as is, and a missing text gives an empty value.
      String shortSupportMessageTitle = getString(R.string.profile_unset);
      if(isSupportMessageEnabled) {
        shortSupportMessageTitle = ShortSupportMessage.getShortSupportMessage(getContext(), "");
      }
      setTextViewText(shortSupportMessageTitle, R.id.text_view_short_support_message);

      //　(長い)説明文
      boolean isLongSupportMessageEnabled = LongSupportMessagePolicy.getLongSupportEnabled(getContext(), false);
      // The long message follows the same enabled-or-unset rule as the short one.
      String longSupportMessageTitle = getString(R.string.profile_unset);
      if(isLongSupportMessageEnabled) {
        longSupportMessageTitle = LongSupportMessagePolicy.getLongSupportMessage(getContext(), "");
      }
      setTextViewText(longSupportMessageTitle, R.id.text_view_long_support_message);
    }
  }

  /**
   * ユーザー制限設定を更新します.
   */
  private void updateUserControl() {
    // The whole user-control section is shown only for a device owner or an organisation-owned
    // profile owner; the add and delete rows are further limited to device owners.
    if (DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean isManaged = ProfileStateTracker.isManaged(getContext());
      // ユーザー追加
      if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
        // User add uses the managed-dependent pattern: restricted by default, allow only when
        // managed and disabled.
        boolean isUserAddEnabled = UserAddPolicy2.isUserAddEnabled(getContext(), false);
        String userAddStr = getString(R.string.restricted);
        if(isManaged) {
          if (isUserAddEnabled) {
            String userAddControl = UserAddPolicy2.getUserAddControlType(getContext(), "");
            if (userAddControl.equals(RestrictToggle.restrict.name())) {
              userAddStr = getString(R.string.restricted);
            }
          } else {
            userAddStr = getString(R.string.profile_allow);
          }
        }
        setTextViewText(userAddStr, R.id.text_view_add_user_policy);
      } else {
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_user_control_user_add);
        linearLayout.setVisibility(View.GONE);
      }

      // ユーザー削除
      if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
        // User removal ignores the managed state and shows restricted only when enabled with the
        // restrict type.
        boolean isUserRemoveEnabled = UserRemovePolicy2.isUserRemoveEnabled(getContext(), false);
        String userRemoveStr = getString(R.string.profile_allow);
        if(isUserRemoveEnabled) {
          String userRemoveControl = UserRemovePolicy2.getUserRemoveControlType(getContext(), "");
          if (userRemoveControl.equals(RestrictLevel.restrict.name())) {
            userRemoveStr = getString(R.string.restricted);
          }
        }
        setTextViewText(userRemoveStr, R.id.text_view_remove_user_policy);
      } else {
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_user_control_user_delete);
        linearLayout.setVisibility(View.GONE);
      }

      // アカウント管理
      boolean isAccountModifyEnabled = AccountModifyPolicy2.getAccountModifyEnabledOr(getContext(), false);
      // The default is the all-accounts-restricted label, except for an organisation-owned profile
      // owner, which defaults to allow.
      String accountModifyStr = getString(R.string.restricted_all_account);
      if (DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
        accountModifyStr = getString(R.string.profile_allow);
      }
      // On a managed device, enabled with the restrict type asks googleAccountRestrictionText
      // which restricted label applies, and disabled shows allow. Enabled with another type keeps
      // the mode default.
      if (isManaged) {
        if (isAccountModifyEnabled) {
          String accountModifyControl = AccountModifyPolicy2.getControlTypeOr(getContext(), "");
          if (accountModifyControl.equals(ManagedRestrictFlag.restrict.name())) {
            accountModifyStr = googleAccountRestrictionText(isAccountModifyEnabled);
          }
        } else {
          accountModifyStr = getString(R.string.profile_allow);
        }
      }
      setTextViewText(accountModifyStr, R.id.text_view_modify_accounts_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_user_control);
      linearLayout.setVisibility(View.GONE);
    }

  }

  /**
   * 業務デバイス管理共通設定を更新します
   */
  private void updateWorkControl() {
    // 業務デバイス管理共通 のタイトル表示
    LinearLayout workLinearLayout = (LinearLayout) rootView.findViewById(R.id.layout_work_control_category);
    // The work section is shown when a work profile exists, or in personal-only or
    // organisation-owned mode. Otherwise the whole container is hidden and none of the work
    // updaters run.
    if (ControlServiceClient.hasWorkProfile(getContext())
        || DeviceOwnerUtil.isPersonalProfileOnly(getContext())
        || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      workLinearLayout.setVisibility(View.VISIBLE);
      // The work updaters run in this order, and each one finds its own views. The password row
      // may finish later through its asynchronous callback.
      updateWorkPasswordControl();
      updateWorkPasswordFailedPolicy();
      updateWorkRuntimePermission();
      updateWorkKeyguardSetting();

      // 業務用カメラ制限
      updateWorkCamera();

      // 業務用スクリーン キャプチャ
      String workCaptureStr = getString(R.string.profile_allow);
      // Work screen capture reads only the enabled flag: enabled shows restricted and disabled
      // shows allow.
      if (WorkScreenCapture.getEnabled(getContext(), false)) {
        workCaptureStr = getString(R.string.restricted);
      }
      setTextViewText(workCaptureStr, R.id.text_view_work_control_screen_capture_policy);

      // 常時接続VPN
      updateWorkAlwaysOnVpn();

      // 業務用 Android Beam
      updateWorkAndroidBeam();

      // 業務用 最大オフ時間
      updateWorkMaximumTimeoff();

      // 業務用 不明アプリのインストール
      updateWorkInstallUnknownSources();

      //　業務用 アプリケーションアンインストール
      String workUninstall = getString(R.string.profile_allow);
      // Work uninstall likewise maps the enabled flag straight to restricted or allow.
      if (WorkAppUninstallPolicy.getAppUninstallEnabled(getContext(), false)) {
        workUninstall = getString(R.string.restricted);
      }
      setTextViewText(workUninstall, R.id.text_view_work_application_uninstall_policy);

      // 業務用 Google Play Protect
      updateWorkPlayProtect();

      //　業務用 Google play　管理対象アプリ
      String workPlayManagedApp = getString(R.string.unlimited);
      // The managed Play account row shows limited when enabled and unlimited otherwise, as on the
      // device-owner side.
      if (WorkGooglePlayAccountPolicy.getWorkGooglePlayManagedAccountEnabled(getContext(), false)) {
        workPlayManagedApp = getString(R.string.limited);
      }
      setTextViewText(workPlayManagedApp, R.id.text_view_work_play_managed_account);

      // 業務用 アカウント設定
      updateWorkAccountsPolicy();

      // コピーアンドペースト
      updateCopyAndPastePolicy();
    } else {
      // 業務デバイス管理共通部分を非表示にする
      workLinearLayout.setVisibility(View.GONE);
    }

  }

  /**
   * 業務デバイス管理共通の コピーアンドペースト設定を更新します.
   */
  private void updateCopyAndPastePolicy() {
    // Two rows share one policy: each direction defaults to allow and is restricted by its own
    // entry in the stored target list.
    boolean copyAndPasteEnabled = WorkCopyPastePolicy.getCopyAndPasteEnabled(getContext(), false);
    String workToPersonalCopyAndPaste = getString(R.string.profile_allow);
    String personalToWorkCopyAndPaste = getString(R.string.profile_allow);
    if (copyAndPasteEnabled) {
      String targets = WorkCopyPastePolicy.getControlTargets(getContext());
      // The stored targets are a JSON array parsed into a list. to_personal restricts the
      // work-to-personal direction and to_work restricts the opposite one. Duplicate entries just
      // set the same label again.
      List<String> targetList = (List<String>) AgentText.parseJsonList(targets);
      for (String target : targetList) {
        if (target.equals(ProfileTarget.to_personal.name())) {
          workToPersonalCopyAndPaste = getString(R.string.restricted);
        } else if (target.equals(ProfileTarget.to_work.name())) {
          personalToWorkCopyAndPaste = getString(R.string.restricted);
        }
      }
    }
    setTextViewText(workToPersonalCopyAndPaste, R.id.text_view_work_control_work_to_personal_copy_and_paste);
    setTextViewText(personalToWorkCopyAndPaste, R.id.text_view_work_control_personal_to_work_copy_and_paste);
    // In these modes the personal-to-work row is hidden after its text has been written; the
    // work-to-personal row stays.
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_control_personal_to_work_copy_and_paste);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 業務用 Google Play Protect設定を更新します.
   */
  private void updateWorkPlayProtect() {
    // Work Play Protect is shown only in personal-only or organisation-owned mode; for a device
    // with a separate work profile the row is hidden.
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean playProtectEnabled = PlayProtectPolicy.getPlayProtectEnabled(getContext(), false);
      String workPlayProtect = getString(R.string.profile_allow);
      if (playProtectEnabled) {
        String controlType = PlayProtectPolicy.getPlayProtectControlType(getContext(), "");
        if (controlType.equals(ExternalDeviceRestriction.restrict.name())) {
          workPlayProtect = getString(R.string.restricted);
        }
      }
      setTextViewText(workPlayProtect, R.id.text_view_work_play_protect);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_play_protect);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 業務用 不明アプリのインストール設定を更新します.
   */
  private void updateWorkInstallUnknownSources() {
    // Restricted is the default, so an unmanaged state shows restricted. When managed,
    // restrict_grobally has its own label, disabled shows allow, and any other enabled type stays
    // restricted.
    boolean managed = ProfileStateTracker.isManaged(getContext());
    String workInstallUnknownSources = getString(R.string.restricted);
    if (managed) {
      boolean workInstallUnknownEnabled = UnknownSourcesPolicy.isUnknownSourcesInstallEnabled(getContext(), false);
      if (workInstallUnknownEnabled) {
        String controltype = UnknownSourcesPolicy.getUnknownSourcesControlType(getContext(), "");
        if (controltype.equals(RestrictionScope.restrict.name())) {
          workInstallUnknownSources = getString(R.string.restricted);
        } else if (controltype.equals(RestrictionScope.restrict_grobally.name())) {
          workInstallUnknownSources = getString(R.string.restricted_grobally);
        }
      } else {
        workInstallUnknownSources = getString(R.string.profile_allow);
      }
    }
    setTextViewText(workInstallUnknownSources, R.id.text_view_work_install_unknown_sources_policy);
  }

  /**
   * 業務用 アカウント設定を更新します。
   */
  private void updateWorkAccountsPolicy() {
    // 業務用 アカウント設定　アカウント管理
    boolean isWorkAccountModifyConfigured = WorkAccountModifyPolicy2.containsWorkAccountModifyEnabled(getContext());
    // All-accounts-restricted is both the starting value and the label for an enabled policy whose
    // type is not restrict.
    String accountModifyStr = getString(R.string.restricted_all_account);
    // The presence of the stored key matters, not just its value. A configured but disabled policy
    // shows allow, and one enabled with the restrict type asks managedAccountRestrictionText.
    if (isWorkAccountModifyConfigured) {
      boolean isWorkAccountModifyEnabled = WorkAccountModifyPolicy2.isWorkAccountModifyEnabled(getContext(), false);
      if (isWorkAccountModifyEnabled) {
        String accountModifyControl = WorkAccountModifyPolicy2.getWorkAccountModifyControlType(getContext(), "");
        if (accountModifyControl.equals(RestrictionScope.restrict.name())) {
          accountModifyStr = managedAccountRestrictionText(isWorkAccountModifyEnabled);
        }
      } else {
        accountModifyStr = getString(R.string.profile_allow);
      }
    } else {
      // With nothing stored, the label depends on whether a work profile exists: Google-only if
      // one does, all accounts otherwise.
      if (ControlServiceClient.hasWorkProfile(getContext())) {
        accountModifyStr = getString(R.string.restricted_google_only);
      } else {
        accountModifyStr = getString(R.string.restricted_all_account);
      }
    }
    setTextViewText(accountModifyStr, R.id.text_view_work_modify_accounts_policy);
  }

  /**
   * 業務用最大オフ時間設定を更新します.
   */
  private void updateWorkMaximumTimeoff() {
    // Maximum time off is shown only for an organisation-owned profile owner. The stored hours are
    // followed by the same unit string as the weak authentication timeout.
    if (DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      String maximumTimeoffSetting = getString(R.string.profile_unset);
      if (MaximumTimeoffPolicy.getMaximumTimeoffSettingEnabled(getContext(), false)) {
        maximumTimeoffSetting = MaximumTimeoffPolicy.getMaximumTimeoffSettingHours(getContext()) + getString(R.string.caption_passwordpolicy_weak_auth_timeout_unit);
      }
      setTextViewText(maximumTimeoffSetting, R.id.text_view_work_maximum_timeoff_setting);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_maximum_timeoff_setting);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 業務用Android Beam設定を更新します.
   */
  private void updateWorkAndroidBeam() {
    // Work Beam is shown in every mode except organisation-owned. Only the control type is read,
    // and restrict shows the profile_restrict label.
    if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      String workAndroidBeamPolicy = getString(R.string.profile_allow);
      String controlType = WorkAndroidBeamPolicy2.getControlType(getContext(), "");
      if (controlType.equals(RestrictOrIgnore.restrict.name())) {
        workAndroidBeamPolicy = getString(R.string.profile_restrict);
      }
      setTextViewText(workAndroidBeamPolicy, R.id.text_view_work_android_beam_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_android_beam_policy);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 業務用常時接続VPNの設定を更新します。.
   */
  private void updateWorkAlwaysOnVpn() {
    // The row's visibility is decided by the support check alone. When shown, it is set if enabled
    // and unset otherwise.
    if (DeviceOwnerUtil.supportsWorkAlwaysOnVpn(getContext())) {
      String typeName = getString(R.string.profile_unset);
      boolean isWorkAlwaysOnEnabled = AlwaysOnVpnWorkPolicy.getAlwaysOnVpnEnabled(getContext(), false);
      if (isWorkAlwaysOnEnabled) {
        typeName = getString(R.string.profile_set);
      }
      setTextViewText(typeName, R.id.text_view_work_always_on_vpn_policy);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_always_on_vpn_policy);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 業務用カメラ制限の設定を更新します。
   */
  private void updateWorkCamera() {
    // Work camera reads only the control type: restrict shows the ban label and anything else
    // shows allow.
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      String workCameraStr = getString(R.string.profile_allow);
      String controltype = WorkCameraPolicy2.getControlType(getContext(), "");
      if (controltype.equals(RestrictFlagSet.restrict.name())) {
        workCameraStr = getString(R.string.profile_ban);
      }
      setTextViewText(workCameraStr, R.id.text_view_work_camera_control);
    } else {
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_camera);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Work counterpart of updateKeyguardSetting, with no mode check. It reads the work flag and
   * target selection and passes true so keyguardTargetsText uses the work target list.
   */
  private void updateWorkKeyguardSetting() {
    boolean isWorkKeyguardEnabled = KeyguardPolicy2.getKeyguardEnabled(getContext(), false);
    String controlKeyguardTargets = KeyguardPolicy2.getKeyguardControlTargetsSelection(getContext(), "");
    TextView controlKeyguardSetting = (TextView) rootView.findViewById(R.id.text_view_work_keyguard_setting_control);
    TextView controlKeyguardTargetsSetting = (TextView) rootView.findViewById(R.id.text_view_work_keyguard_setting_targets);
    if (isWorkKeyguardEnabled) {
      controlKeyguardSetting.setText(R.string.profile_set);
      // Made visible again on each enabled refresh, since a disabled refresh hides it.
      rootView.findViewById(R.id.linear_layout_work_keyguard_setting_targets).setVisibility(View.VISIBLE);
      controlKeyguardTargetsSetting.setText(keyguardTargetsText(controlKeyguardTargets, true));
    } else {
      // 非表示
      LinearLayout linearLayoutTargets = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_keyguard_setting_targets);
      linearLayoutTargets.setVisibility(View.GONE);
      controlKeyguardSetting.setText(R.string.profile_unset);
    }
  }

  /**
   * Work counterpart of updateRuntimePermission, shown only in personal-only or organisation-owned
   * mode, with the same prompt default and the same grant and deny mapping.
   */
  private void updateWorkRuntimePermission() {
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      String typeName = getString(R.string.common_values_prompt);
      // パーミッション制御方法
      String controlType = WorkRuntimePermission.getControlType(getContext(), RuntimePermissionMode.prompt.name());
      if (controlType.equals(RuntimePermissionMode.auto_grant.name())) {
        typeName = getString(R.string.common_values_grant);
      } else if (controlType.equals(RuntimePermissionMode.auto_deny.name())) {
        typeName = getString(R.string.common_values_deny);
      }
      setTextViewText(typeName, R.id.text_view_work_runtime_permission);
    } else {
      // 非表示
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_runtime_permission);
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Work password-failure rows, shown only in personal-only or organisation-owned mode. work_wipe,
   * device_wipe and work_lock map to their labels; an unknown type keeps unset.
   */
  private void updateWorkPasswordFailedPolicy() {
    if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
      boolean enabled = WorkPasswordFailed.getFailedEnabled(getContext(), false);
      String failedControlStr = getString(R.string.profile_unset);
      String failedNumStr = "";
      if (enabled) {
        String controlType = WorkPasswordFailed.getFailedControlType(getContext(), "");
        if (controlType.equals(WipeType.work_wipe.name())) {
          failedControlStr = getString(R.string.device_limit_work_wipe);
        } else if (controlType.equals(WipeType.device_wipe.name())) {
          failedControlStr = getString(R.string.device_limit_password_history_set);
        } else if (controlType.equals(WipeType.work_lock.name())) {
          failedControlStr = getString(R.string.device_limit_work_lock);
        }
      }

      // When disabled, the unset text is non-empty, so setPolicyRow keeps this row visible showing
      // unset.
      setPolicyRow(enabled, failedControlStr, R.id.text_view_work_password_failed_policy_control, R.id.linear_layout_work_password_failed_policy);
      // The failure count is read even when the policy is disabled. A positive count produces
      // non-empty text, so its row stays visible in that case too.
      int failedNum = WorkPasswordFailed.getFailedFailuresNum(getContext(), 0);
      if (failedNum > 0) {
        failedNumStr = getString(R.string.password_history_set, failedNum);
      }
      setPolicyRow(enabled, failedNumStr, R.id.text_view_work_password_failed_policy_max_count, R.id.linear_layout_work_password_failed_policy_max_count);

    } else {
      // 非表示
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_work_password_failed_policy);
      linearLayout.setVisibility(View.GONE);
    }
  }

  private void updateWorkPasswordControl() {
    // final so the anonymous callback below can read it; it controls every row's visibility along
    // both paths.
    final boolean enabled = WorkPassword.getEnabled(getContext(), false);
    String passworControlSettingStr = getString(R.string.profile_unset);
    // Separate from enabled so the length row can be hidden on its own when a complexity
    // requirement applies.
    boolean lengthRowEnabled = enabled;
    String passworControlLengthStr = "";
    String passworControlAvailablePeriodStr = "";
    String passworControlLimitStr = "";
    String passworControlLockTimeStr = "";
    String passworControlWeakAuthTimeoutStr = "";
    if (enabled) {
      // 仕事用PW
      if (DeviceOwnerUtil.isPersonalProfileOnly(getContext()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext())) {
        // The personal-only and organisation-owned modes read the values synchronously through the
        // forPersonal=false helpers.
        passworControlSettingStr = describeCurrentPasswordPolicy();
        // The length text is already "" under a complexity requirement, so passing false here
        // hides the length row.
        lengthRowEnabled = !hasPasswordComplexity(false);
        passworControlLengthStr = defaultPasswordMinimumLengthText();
        passworControlAvailablePeriodStr = defaultAvailablePeriodText();
        // パスワード期限
        passworControlLimitStr = defaultPasswordLimitText();
        // スクリーンロック時間(分)
        passworControlLockTimeStr = defaultLockTimeText();
        // 定期スマートロックまでの時間
        passworControlWeakAuthTimeoutStr = defaultWeakAuthTimeoutText();
      } else {
        try {
          // In other modes the values come from applyRemotePolicy. onResultBundle fills all six
          // rows from the returned bundle, and that call may arrive after this method has
          // returned.
          PasswordPolicy2.getInstance(getContext()).applyRemotePolicy(getContext(), new ManagerCallbackAdapter() {
            @Override
            public void onResultBundle(Bundle bundle) {
              // Wraps the bundle so quality, minimum length, reuse count and available period are
              // read through accessors.
              PasswordBundleBuilder passwordPolicy = new PasswordBundleBuilder(bundle);
              // 制御方法
              setPolicyRow(enabled, describePasswordQuality(getContext(), passwordPolicy.getQuality()),
                  R.id.text_view_work_password_control_policy_setting,
                  R.id.linear_layout_work_password_control_policy_setting);
              // 最小パスワード長
              setPolicyRow(enabled, formatPasswordMinimumLength(passwordPolicy.getMinLength()),
                  R.id.text_view_work_password_control_policy_length,
                  R.id.linear_layout_work_password_control_policy_length);
              // 最近使用したヒストリカウント
              setPolicyRow(enabled, passwordPolicy.getReuseCount(),
                  R.id.text_view_work_password_control_policy_available_period,
                  R.id.linear_layout_work_password_control_policy_available_period);
              // パスワード期限
              setPolicyRow(enabled, passwordPolicy.getAvailablePeriod(),
                  R.id.text_view_work_password_control_policy_limit,
                  R.id.linear_layout_work_password_control_policy_limit);
              // スクリーンロック
              setPolicyRow(enabled, DevicePolicyUtil.getScreenLockIntervalText(getContext(), WorkPassword.getLockTime(getContext(), 0)),
                  R.id.text_view_work_password_control_policy_lock_time,
                  R.id.linear_layout_work_password_control_policy_lock_time);
              // 定期スマートロック
              setPolicyRow(enabled, "",
                  R.id.text_view_work_password_control_policy_weak_auth_timeout,
                  R.id.linear_layout_work_password_control_policy_weak_auth_timeout);
            }
          });
          // Returning here stops the synchronous setPolicyRow calls below from overwriting the
          // rows with the empty initial values while the callback is pending.
          return;
        } catch (BindServiceException e) {
          // If binding fails, the error is logged and control falls through, so the rows get the
          // initial values: unset for the setting row and empty, hidden rows otherwise.
          Logger.error(e.getMessage());
        }
      }
    }

    // Reached when the policy is disabled, on the synchronous modes, or after a bind failure. When
    // disabled, only the setting row stays visible, because its unset text is non-empty.
    setPolicyRow(enabled, passworControlSettingStr, R.id.text_view_work_password_control_policy_setting,
        R.id.linear_layout_work_password_control_policy_setting);
    setPolicyRow(lengthRowEnabled, passworControlLengthStr, R.id.text_view_work_password_control_policy_length,
        R.id.linear_layout_work_password_control_policy_length);
    setPolicyRow(enabled, passworControlAvailablePeriodStr, R.id.text_view_work_password_control_policy_available_period,
        R.id.linear_layout_work_password_control_policy_available_period);
    setPolicyRow(enabled, passworControlLimitStr, R.id.text_view_work_password_control_policy_limit,
        R.id.linear_layout_work_password_control_policy_limit);
    setPolicyRow(enabled, passworControlLockTimeStr, R.id.text_view_work_password_control_policy_lock_time,
        R.id.linear_layout_work_password_control_policy_lock_time);
    setPolicyRow(enabled, passworControlWeakAuthTimeoutStr, R.id.text_view_work_password_control_policy_weak_auth_timeout,
        R.id.linear_layout_work_password_control_policy_weak_auth_timeout);
  }

  /**
   * Personal password-failure rows. device_lock, device_wipe and work_wipe map to labels; an
   * unknown type keeps unset. These rows have no mode check.
   */
  private void updatePasswordFailedPolicy() {
    final boolean enabled = FailedPasswordPolicy.getFailedPasswordEnabled(getContext(), false);
    String failedControlStr = getString(R.string.profile_unset);
    String failedNumStr = "";
    if (enabled) {
      String controlType = FailedPasswordPolicy.getControlType(getContext(), "");
      if (controlType.equals(WipeAction.device_lock.name())) {
        failedControlStr = getString(R.string.device_limit_local_lock);
      } else if (controlType.equals(WipeAction.device_wipe.name())) {
        failedControlStr = getString(R.string.device_limit_password_history_set);
      } else if (controlType.equals(WipeAction.work_wipe.name())) {
        failedControlStr = getString(R.string.device_limit_work_wipe);
      }
    }
    setPolicyRow(enabled, failedControlStr, R.id.text_view_password_failed_policy_control,
        R.id.linear_layout_password_failed_policy_control);
    // As on the work side, a positive count keeps its row visible even when the policy is
    // disabled.
    int failedNum = FailedPasswordPolicy.getFailuresNum(getContext(), 0);
    if (failedNum > 0) {
      failedNumStr = getString(R.string.password_history_set, failedNum);
    }
    setPolicyRow(enabled, failedNumStr, R.id.text_view_password_failed_policy_max_count,
        R.id.linear_layout_password_failed_policy_max_count);
  }

  /**
   * Personal password rows. Each value is computed only when the policy is enabled, and each row
   * is hidden when disabled because its text stays "".
   */
  private void updatePasswordControlPolicy() {
    // Fully qualified for the same reason as in weakAuthTimeoutText: the simple name
    // PasswordPolicy2 is the app.policy import.
    final boolean enabled = policy.PasswordPolicy2.getPasswordEnabled(getContext(), false);
    String passworControlSettingStr = getString(R.string.profile_unset);
    if (enabled) {
      // 個人用PW
      passworControlSettingStr = describePasswordPolicy(true);
    }
    // When disabled, the unset label keeps this single row visible while the detail rows below
    // disappear.
    setPolicyRow(enabled, passworControlSettingStr, R.id.text_view_password_control_policy_setting, R.id.linear_layout_password_control_policy_setting);

    String minimumLengthStr = "";
    if (enabled) {
      // 最小パスワード長
      minimumLengthStr = passwordMinimumLengthText(true);
    }

    // Checked even when disabled, but used only in the visibility decision for the length row.
    boolean complexity = hasPasswordComplexity(true);

    // The length row is hidden outright when disabled or when a complexity requirement applies;
    // otherwise it is shown even if the text is empty.
    if (!enabled || complexity == true) {
      setPolicyRow(false, "", R.id.text_view_password_control_policy_length, R.id.linear_layout_password_control_policy_length);
    } else {
      setPolicyRow(true, minimumLengthStr, R.id.text_view_password_control_policy_length, R.id.linear_layout_password_control_policy_length);
    }

    String passworControlAvailablePeriodStr = "";
    if (enabled) {
      // 最近使用したヒストリカウント
      passworControlAvailablePeriodStr = availablePeriodText(true);
    }
    setPolicyRow(enabled, passworControlAvailablePeriodStr, R.id.text_view_password_control_policy_available_period, R.id.linear_layout_password_control_policy_available_period);

    // パスワード期限
    String passworControlLimitStr = "";
    if (enabled) {
      passworControlLimitStr = passwordLimitText(true);
    }
    setPolicyRow(enabled, passworControlLimitStr, R.id.text_view_password_control_policy_limit, R.id.linear_layout_password_control_policy_limit);

    // スクリーンロック時間(分)
    String passworControlLockTimeStr = "";
    if (enabled) {
      passworControlLockTimeStr = lockTimeText(true);
    }
    setPolicyRow(enabled, passworControlLockTimeStr, R.id.text_view_password_control_policy_lock_time, R.id.linear_layout_password_control_policy_lock_time);

    // 定期スマートロックまでの時間
    String passworControlWeakAuthTimeoutStr = "";
    if (enabled) {
      passworControlWeakAuthTimeoutStr = weakAuthTimeoutText(true);
    }
    setPolicyRow(enabled, passworControlWeakAuthTimeoutStr, R.id.text_view_password_control_policy_weak_auth_timeout, R.id.linear_layout_password_control_policy_weak_auth_timeout);
  }

  /**
   * TextView の Textを設定します.
   */
  private void setTextViewText(String text, int textViewId) {
    // Sets only the text; the row's visibility is left as it is, so a row hidden by an earlier
    // refresh stays hidden.
    TextView textView = (TextView) rootView.findViewById(textViewId);
    textView.setText(text);
  }

  // 有効時、またはテキストがある場合に行を表示する
  private void setPolicyRow(boolean ifTrue, String text, int textViewId, int linearLayoutId) {
    // Shows the row when the flag is true, or when the text is non-empty, and writes the text in
    // both cases. It hides the row only for false with null or "". For example, (false, "unset")
    // shows the row, (false, "") hides it, and (true, "") shows an empty row.
    TextView textView = (TextView) rootView.findViewById(textViewId);
    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(linearLayoutId);
    if (ifTrue) {
      linearLayout.setVisibility(View.VISIBLE);
      textView.setText(text);
    } else if (TextUtils.isEmpty(text)) {
      linearLayout.setVisibility(View.GONE);
    } else {
      linearLayout.setVisibility(View.VISIBLE);
      textView.setText(text);
    }
  }

  /**
   * 全てのポリシーを最新化します。
   */
  private void refreshAllPolicies() {
    // セキュリティ設定エリアを更新
    updateSecurityPolicies();

    // デバイス管理設定エリアを更新
    updateDeviceControlPolicies();

    // ネットワーク設定エリアを更新
    updateNetworkPolicies();

    // アプリケーション設定エリアを更新
    updateApplicationPolicies();

    // ユーザー設定エリアを更新
    updateUserControl();

    // 制御設定エリアとデバイス管理アプリ設定エリアを更新
    updateDeviceAdminPolicy();

    // メッセージ設定を更新
    updateSupportMessage();

    // 業務デバイス管理共通設定部分を更新
    updateWorkControl();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Only defers to the superclass. The receiver is registered in onResume, not here.
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onPause() {
    // Unregisters the receiver that onResume registered, so no refresh is triggered while paused.
    super.onPause();
    // Unregister receivers
    try {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
      // so the failure is logged instead of crashing the pause.
      if(deviceUpdateReceiver != null) getActivity().unregisterReceiver(deviceUpdateReceiver);
    } catch(Exception e) {
      Logger.errorWithCause("Can't unregister receiver", e);
    }
  }



  @Override
  public void onResume() {
    super.onResume();
    // Register for receiving the device updates
    IntentFilter iFilter = new IntentFilter();
    // Only this action is filtered. The receiver then also requires the UpdateDeviceSettings extra
    // before it refreshes.
    iFilter.addAction("com.syneren.android.mdm.UPDATE_INFO");
    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system.
    getActivity().registerReceiver(deviceUpdateReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
    // onResume already runs on the UI thread, and runOnUiThread then executes at once, so the
    // refresh completes before onResume returns.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        refreshAllPolicies();
      }
    });
  }

  /**
   * Builds the lock-screen target label. all_select gives the all-targets label; otherwise one
   * label is added per selected feature in a fixed order, joined by "/".
   */
  public String keyguardTargetsText(String control, boolean work) {
    StringBuilder keyguardTargetsText = new StringBuilder();
    if(control.equals(SelectionMode.all_select.name())) {
      keyguardTargetsText.append(getResources().getString(R.string.device_management_keyguard_setting_target_all));
    } else {
      // work chooses the work or personal target list, so the same formatting serves both keyguard
      // rows.
      List<String> targets = null;
      if(work == true) {
        targets = WorkKeyguardSetting.getTargetList(getContext());
      } else {
        targets = KeyguardSetting.getTargetList(getContext());
      }
      // List.contains matches whole elements, unlike the substring checks used on raw strings
      // elsewhere. The output order is camera, all notifications, unredacted notifications, trust
      // agents, fingerprint, whatever the stored order.
      if(targets.contains(KeyguardFeature2.secure_camera.name())) {
        // 起動時にセキュアカメラを表示する
        keyguardTargetsText.append(getResources().getString(R.string.device_management_keyguard_setting_target_camera));
        keyguardTargetsText.append("/");
      }
      if(targets.contains(KeyguardFeature2.secure_notifications.name())) {
        // ロック中にすべての通知を表示する
        keyguardTargetsText.append(getResources().getString(R.string.device_management_keyguard_setting_target_all_notification));
        keyguardTargetsText.append("/");
      }
      if(targets.contains(KeyguardFeature2.unredacted_notifications.name())) {
        // ロック中に機密性の高い通知を表示する
        keyguardTargetsText.append(getResources().getString(R.string.device_management_keyguard_setting_target_unredacted_notification));
        keyguardTargetsText.append("/");
      }
      if(targets.contains(KeyguardFeature2.trust_agents.name())) {
        // Smart Lockを無効にする
        keyguardTargetsText.append(getResources().getString(R.string.device_management_keyguard_setting_target_trust_agents));
        keyguardTargetsText.append("/");
      }
      if(targets.contains(KeyguardFeature2.fingerprint.name())) {
        // 指紋を無効にする
        keyguardTargetsText.append(getResources().getString(R.string.device_management_keyguard_setting_target_fingerprint));
        keyguardTargetsText.append("/");
      }
      // setLength removes the trailing "/" left by the last appended feature. For example,
      // [fingerprint, secure_camera] gives the camera label, "/", then the fingerprint label. An
      // empty list yields "".
      if(keyguardTargetsText.length() > 0) {
        keyguardTargetsText.setLength(keyguardTargetsText.length() -1);
      }
    }
    return keyguardTargetsText.toString();
  }

  /**
   * Chooses between the all-accounts and Google-only restricted labels using AccountRestrictions
   * on the restricted account list. Its one caller in this file passes true, so the allow branch
   * is not reached from here.
   */
  protected String googleAccountRestrictionText(boolean isEnable) {
    if (isEnable) {
      List<String> accountList = AccountRestrictions.getRestrictedAccounts(getContext());
      if (AccountRestrictions.isAccountModificationDisallowed(getContext(), accountList)) {
        return getString(R.string.restricted_all_account);
      } else {
        return getString(R.string.restricted_google_only);
      }
    } else {
      return getString(R.string.profile_allow);
    }
  }

  /**
   * Work-side counterpart that checks the allowed account types with isAllAccountsBlocked. It is
   * reached from updateWorkAccountsPolicy with true.
   */
  protected String managedAccountRestrictionText(boolean isEnable) {
    if (isEnable) {
      List<String> allowedAccountTypes = AccountRestrictions.getAccountList(getContext());
      if (AccountRestrictions.isAllAccountsBlocked(allowedAccountTypes, isEnable)) {
        return getString(R.string.restricted_all_account);
      } else {
        return getString(R.string.restricted_google_only);
      }
    } else {
      return getString(R.string.profile_allow);
    }
  }

  /**
   * Empty; onCreateView calls it after inflation, and each update method looks up its own views
   * instead.
   */
  private void bindViews() {
  }
}
