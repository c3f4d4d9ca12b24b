/*
 * Unenrolls the device from management. execute refuses the request when the device lock is on and
 * the device is in neither personal-profile-only nor organization-owned profile mode. Otherwise it
 * clears applied profiles, MMS settings, notifications and stored state, reports success, marks
 * the device as removed, and last gives up device owner and work profile control. The helpers run
 * from execute in a fixed order: removeRestrictedFactoryReset checks device-owner status, so it
 * must run before clearDeviceOwnerSettings drops that status. The "remove_device" flag written by
 * execute is what isReceivedCommand reads.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.syneren.android.mdm.control.ControlServiceClient;

import policy.FactoryResetPolicy2;
import policy.SimCardChangePolicy2;

import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.addplug.ProfileExecuter;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.command.profile.ProfileStateTracker;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.model.BackUpAgentContract;
import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.model.WorkSmartTable;
import com.syneren.android.mdm.service.SynerenCallLogsSendService;

import app.config.MmsSettings;
import app.config.ProfileData;

import app.policy.DeviceWipePolicy;
import app.policy.PasswordResetManager;

import app.prefs.Cleanup;
import app.prefs.CommandLog;
import app.prefs.NotifyMessages;
import app.prefs.SharedPreferences2;
import app.prefs.WorkSmartUsageRequests;

import app.util.BundleJson;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.BluetoothAndAdminPolicies;
import app.util.HomeModeManager;
import app.util.LocalBroadcasts;
import app.util.Logger;
import app.util.PrefsHelper;

import lockcheck.DeviceLockChecker;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveDevice extends BaseCommand {
    public RemoveDevice(final Context context) {
        super(context);
    }

    /**
     * Clears device owner settings.
     */
    private void clearDeviceOwnerSettings() {
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // If an erase command was already received, none of the steps below run and the app
            // stays device owner.
            boolean receivedWipeDevice = EraseDevice.isReceivedCommand(context);
            if (!receivedWipeDevice) {
                // Clearing lock task packages needs device owner rights, so clearDeviceOwner has
                // to stay the last step. Home state is refreshed before home mode is left.
                DeviceLockActivity.updateDeviceLock(context);
                // Clear lock task
                DeviceOwnerUtil.clearLockTaskPackages(context);
                // home mode exit
                HomeModeManager.refreshHomeState(context);
                HomeModeManager.exitHomeMode(context);
                // device owner clear
                DeviceOwnerUtil.clearDeviceOwner(context);
            }
        }
    }

    /**
     * Clear Managed profile settings.
     */
    private void clearWorkProfileModeSettings(boolean remainsWorkProfile) {
        // In both profile modes the lock flags are reset and personal apps are restored before any
        // work profile wipe below.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)
                || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // 作業用のロック無し
            PrefsHelper.putBoolean(context, "workprofile_work_area_lock", false);
            SharedPreferences2.putPreference(context, "cope_safetynet_personal_lock", false);
            // 既存APPの再表示
            HomeModeManager.buildAppStateResult(context);
            HomeModeManager.restrictPersonalProfileApps(context);
        }

        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            // Only personal-profile-only mode honours the request flag: true keeps the work
            // profile and false wipes it. For example, params that fail to parse leave the flag
            // false, so the profile is wiped.
            if (remainsWorkProfile) {
                Logger.info("RemoveDevice : remain work Profile.");
            } else {
                Logger.info("RemoveDevice : delete work Profile.");
                new DeviceWipePolicy(context).wipeWorkProfile();
            }
        }

        // In organization-owned profile mode the work profile is wiped whatever remainsWorkProfile
        // says.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            new DeviceWipePolicy(context).wipeWorkProfile();
        }
    }

    /**
     * Returns whether the RemoveDevice command has been received.
     */
    public static boolean isReceivedCommand(final Context context) {
        // Becomes true once execute has passed its lock check and reported success; false if it
        // was never written.
        return PrefsHelper.getBoolean(context, "remove_device", false);
    }

    /**
     * Resets and deletes all applied profiles and clears the agent data.
     */
    private static void removeAgentInfo(Context context) {
        // 展開されたproファイルから設定を解除して、proファイルを削除する
        List<ProfileData> pds = ProfileTable.getAllProfiles(context);
        // Each stored profile is reset one content type at a time. A failure is only shown as a
        // toast and the loop goes on, and the row is still deleted when the UUID is non-empty.
        // Rows with an empty UUID stay in the table.
        for (ProfileData profileData : pds) {
            String profileUuid = profileData.getUuid();
            int version = profileData.getVersion();
            try {
                ProfileExecuter p = new ProfileExecuter(context, profileData);
                // profile reset
                for (ProfileContentItem p1 : (List<ProfileContentItem>) profileData.getContents()) {
                    p.reset(p1.getType());
                }
            } catch (RuntimeException e) {
                showErrorToast(context, e.getMessage());
            } catch (Exception e) {
                showErrorToast(context, e.getMessage());
            }
            if (!TextUtils.isEmpty(profileUuid)) {
                ProfileTable.deleteByUuidAndVersion(context, profileUuid, version);
            }
        }
        // PendingOperations の apply がまだのProfile
        WorkSmartTable.applyPendingOperations(context);
        // WorkSmartリクエスト保存削除
        WorkSmartUsageRequests.deleteAll(context);

        DeviceOwnerUtil.setAutoTimeEnforced(context, false);

        //Notification表示設定を削除
        NotifyMessages.deleteAll(context);

        // キャッシュディレクトリのapkを削除
        removeApkFiles(context);

        // Backup Agentの情報をクリア
        BackUpAgentContract.clearBackUpAgent(context);

        context.startService(SynerenCallLogsSendService.createCancelIntent(context));
    }

    /**
     * アプリインストールフェーズで保存されたAPKファイルを削除
     */
    private static void removeApkFiles(final Context context) {
        // CacheDirからアプリインストールフェーズで保存されたファイルを削除
        File folder = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable. In that case no
        // file is deleted, but the stored install path is still cleared.
        if(folder != null) {
            File[] files = folder.listFiles();
            for (File file : files) {
                // Only regular files whose whole name matches this regex are deleted; matches()
                // anchors both ends and each dot matches any character.
                if (file.isFile() && file.getName().matches("McAfeeMDM_.*_Release.apk")) {
                    file.delete();
                }
            }
        }
        PrefsHelper.putString(context, "virus_scan_install_app_path", "");
    }

    /**
     * Shows an error toast.
     */
    private static void showErrorToast(final Context mContext, final String error) {
        String err;
        // A null or empty message leaves just the prefix.
        if (!TextUtils.isEmpty(error)) {
            err = "removeAgentInfo Faild:" + error;
        } else {
            err = "removeAgentInfo Faild:";
        }
        Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the MMS settings and reports a failure if clearing them returned an error.
     */
    private void removeMmsInfo(final Query query, ICommand.CallBackListener listener) {
        final MmsManager synerenMmsSetting = MmsManager.getInstance(context);
        // Clearing and shutdown run only while the manager is running, and shutdown is attempted
        // even after a clearSettings error. The first non-empty error wins: if clearSettings
        // returns "A" and shutdown returns "B", the failure carries "A".
        if (synerenMmsSetting.isRunning()) {
            String errorMessage = "";
            final String err = synerenMmsSetting.clearSettings();
            if (!TextUtils.isEmpty(err)) {
                errorMessage = err;
            }
            final String err2 = synerenMmsSetting.shutdown();
            if (TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(err2)) {
                errorMessage = err2;
            }
            // A failure is sent only when an error was collected. The device data cleanup and MMS
            // info update after this block run in every case.
            if (!TextUtils.isEmpty(errorMessage)) {
                listener.onResult(Result.Builder.makeFailedResult(query, errorMessage));
            }
        }
        //　初期設定情報を削除
        Cleanup.clearDeviceData(context);
        // メッセージアプリ情報の送信
        NotificationHelper.sendMmsInfoUpdate(context);
    }

    /**
     * Removes all settings and data applied by the agent and reports the result.
     */
    @Override
    public void execute(final Query query, final ICommand.CallBackListener listener) {
        // The lock check is skipped in personal-profile-only and organization-owned profile modes.
        // On any other device with the lock enabled, the command fails with
        // {"Reasons":["DeviceLockEnabled"]} and nothing is changed.
        final boolean deviceLockEnabled = DeviceLockChecker.isDeviceLockEnabled(this.context);
        final boolean isManagedDevice = DeviceOwnerUtil.isPersonalProfileOnly(this.context) ||
                DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context);
        if (deviceLockEnabled && !isManagedDevice) {
            // RemoveDeviceコマンドの拒否設定有効場合、コマンドを拒否する。
            JSONObject reasons = new JSONObject();
            try {
                final JSONArray reasonArray = new JSONArray();
                reasonArray.put("DeviceLockEnabled");
                reasons.put("Reasons", reasonArray);
            } catch (JSONException e) {
                Log.e("RemoveDevice", e.getMessage());
            }
            listener.onResult(Result.Builder.makeFailedResult(query, reasons));
            return;
        }
        // 作業用プロファイルのリモート削除要求
        boolean remainsWorkProfile = false;
        try {
            // Missing or malformed params are only logged, which leaves remainsWorkProfile false.
            final JSONObject jsonObj = new JSONObject(query.getParams());
            remainsWorkProfile = BundleJson.getBooleanOrDefault(jsonObj, "remains_work_profile");
        } catch (JSONException e) {
            Logger.warn(e.getMessage());
        }
        // The control service wipe runs only when that service is connected. A bind failure is
        // logged and removal continues.
        if (ControlServiceClient.isServiceConnected(context)) {
            DeviceWipePolicy wipePolicy = new DeviceWipePolicy(context);
            try {
                wipePolicy.wipeDeviceAndCheck(true);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
            }
        }
        // MMS情報の削除
        if (!TextUtils.isEmpty(MmsSettings.loadVendorKey(context))) {
            removeMmsInfo(query, listener);
        }
        // 各SDKに適用された情報を削除
        removeAgentInfo(context);

        // restrict factory resetの解除
        removeRestrictedFactoryReset();

        // すべての通知を削除
        NotificationHelper.cancelAll(context);

        // Success is reported before the flags below are written and before the device owner and
        // work profile cleanup. An exception in those later steps therefore cannot change the
        // result the caller already received.
        listener.onResult(Result.Builder.makeSuccessResult(query, ""));

        // サービス削除後のアクセスの制限
        PrefsHelper.putBoolean(context, "remove_device", true);
        SharedPreferences2.putPreference(context, "setup_complete", false);
        SharedPreferences2.putPreference(context, "PROVISION_MANAGED_PROFILE", false);

        // Lost Mode解除
        if (PrefsHelper.getBoolean(context, "enable_lost_mode", false)) {
            // Lost mode is undone by resetting the password before its flag is cleared. When lost
            // mode is off, the password is left alone.
            PasswordResetManager.create(context).resetPassword();
            PrefsHelper.putBoolean(context, "enable_lost_mode", false);
        }

        ProfileStateTracker.refreshState(context);

        // 端末状態のリリース
        BluetoothAndAdminPolicies.releaseDevicePolicies(context);

        // ログ削除
        CommandLog.clearLogs(context);

        // 設定削除完了後ブロードキャストレシーバーにイベント通知
        LocalBroadcasts.sendBroadcast(context, "com.syneren.android.mdm.REMOVE_DEVICE_COMPLETE");
        PrefsHelper.putBoolean(context, "is_policy_violation", false);

        // SIM違反状態の解除
        SimCardChangePolicy2.setSimChangeViolation(context, false);

        // 0:device owner settings clear
        clearDeviceOwnerSettings();

        // 1:work profile settings clear
        clearWorkProfileModeSettings(remainsWorkProfile);
    }

    /**
     * device owner アプリの場合、restrict factory resetの設定を削除し、制限を解除する
     */
    public void removeRestrictedFactoryReset() {
        // Apps that are not device owner return at once, leaving the stored factory reset policy
        // unchanged.
        if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // device owner アプリでない場合は何もしない
            return;
        }
        // The stored policy is disabled and its control type emptied before the user restriction
        // is lifted.
        FactoryResetPolicy2.setFactoryResetEnabled(context, false);
        FactoryResetPolicy2.setFactoryResetControlType(context, "");
        DevicePolicyUtil.clearUserRestriction(context, "no_factory_reset");
    }
}
