/*
 * Runs the erase command: it either factory-resets the device or removes the work profile,
 * depending on the command's JSON parameters. execute parses those parameters into fields, then
 * picks a path. Most paths record the receipt time in preferences, reply success to the listener,
 * schedule a command check alarm 300000 ms (5 minutes) ahead and start the wipe.
 * wipeDeviceFromOverGracetime later reads that stored time and wipes once 600000 ms (10 minutes)
 * have passed, choosing device or work profile from the ownership mode and a saved COPE flag. Two
 * static fields carry parsed values to the static wipe helpers, so those values outlive the
 * instance that set them.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.os.UserManager;
import android.text.TextUtils;

import app.prefs.SharedPreferences2;
import app.policy.DeviceWipePolicy;
import app.util.PolicyScheduler;
import app.util.PrefsHelper;
import app.util.BundleJson;
import app.util.DeviceOwnerUtil;
import app.util.DeviceCapabilities;
import app.util.BluetoothAndAdminPolicies;
import app.util.Logger;
import app.util.SdCardCleaner;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.control.BindServiceException;

import lockcheck.DeviceLockChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class EraseDevice extends BaseCommand {
    private enum EraseType {
        Device,
        WorkProfile
    }

    /**
     * Starts as Device, and each successful parse assigns it again in every branch of the switch.
     */
    private EraseType eraseType = EraseType.Device;
    /**
     * Only the "for_device" branch assigns this, so other types leave whatever value the instance
     * already held.
     */
    private boolean withExternalStorage = false;

    /**
     * Static, so a later static wipe uses the value left by the most recent "for_device" parse,
     * including wipeDeviceFromOverGracetime and wipeForEmergencyDevicePolicy; before any such
     * parse it is false.
     */
    private static boolean factoryResetProtection;

    /**
     * Read by wipeWorkProfile; only a "for_work" parse assigns it, so a device erase does not
     * clear a message set earlier.
     */
    private static String workProfileMessage = "";

    public EraseDevice(Context context) {
        super(context);
    }

    /**
     * Returns true once the params parse as JSON, whatever erase_device_type holds; a type other
     * than the two known strings falls back to Device. Returns false for a null query, empty
     * params or malformed JSON, and execute turns that into a failed result.
     */
    private boolean analyzeParam(Query query) {
        if (query != null && !TextUtils.isEmpty(query.getParams())) {
            try {
                JSONObject jsonParams = new JSONObject(query.getParams());
                String eraseDeviceType = BundleJson.getStringOrDefault(jsonParams, "erase_device_type");

                switch (eraseDeviceType) {
                    case "for_work":
                        eraseType = EraseType.WorkProfile;
                        String msgText = BundleJson.getStringOrDefault(jsonParams, "message");
                        workProfileMessage = msgText;
                        break;
                    case "for_device":
                        eraseType = EraseType.Device;
                        // Both flags default to false when their keys are absent.
                        withExternalStorage =BundleJson.getBooleanOrDefault(jsonParams, "with_external_storage", Boolean.FALSE);
                        factoryResetProtection = BundleJson.getBooleanOrDefault(jsonParams, "with_factory_reset_protection", Boolean.FALSE);
                        break;
                    default:
                        eraseType = EraseType.Device;
                        break;
                }

                return true;
            } catch (JSONException ex) {
                return false;
            }
        }

        return false;
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        if (!analyzeParam(query)) {
            listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
            return;
        }

        switch (eraseType) {
            case WorkProfile:
                executeWorkProfile(query, listener);
                break;
            case Device:
                executeEraseDevice(query, listener);
                break;
        }
    }

    private void executeEraseDevice(Query query, ICommand.CallBackListener listener) {
        // EraseDeviceを受信した事を保存する。
        saveEraceDeviceReceived(context);

        // This flag later tells wipeDeviceFromOverGracetime to wipe the whole device rather than
        // only the work profile on an organization-owned profile.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            SharedPreferences2.putPreference(context, "erase_device_receive_cope", true);
        }

        String result = "";
        // The SD card is cleared before the reply is sent. A failed clean is only logged, and the
        // reply is still a success carrying the cleaner's message as its text.
        if (withExternalStorage) {
            final SdCardCleaner.CleanResult cleanResult = SdCardCleaner.clearSdCard(context);
            result = cleanResult.getMessage();
            if (!cleanResult.getSuccess()) {
                Logger.error("SdCardWipe::Error in deleting the SD Card : " + cleanResult.getMessage());
            }
        }

        // コマンドレスポンスを返す。
        listener.onResult(Result.Builder.makeSuccessResult(query, result));
        // デバイス削除の準備を開始する。
        PolicyScheduler.scheduleCommandCheckAlarm(context, 300000L);

        // デバイスを削除する準備を行う。
        wipeDevice(context);
    }

    private void executeWorkProfile(Query query, ICommand.CallBackListener listener) {
        // Personal-profile-only and organization-owned profile owner modes take the delayed
        // work-profile path. Any other mode calls wipeDeviceAndCheck(true) at once and replies
        // with its outcome, without recording a receipt time.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            executeWorkProfileMode(query, listener);
        } else {
            final DeviceWipePolicy deviceWipePolicy = new DeviceWipePolicy(context);
            boolean success = false;
            try {
                // If binding throws, success stays false and a failed result is sent.
                success = deviceWipePolicy.wipeDeviceAndCheck(true);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
            }

            if (success) {
                listener.onResult(Result.Builder.makeSuccessResult(query, ""));
            } else {
                listener.onResult(Result.Builder.makeFailedResult(query, "erase device failed, because it was already deleted."));
            }
        }
    }

    /**
     * EraceDeviceを実行する。
     */
    private void executeWorkProfileMode(Query query, ICommand.CallBackListener listener) {
        // EraseDeviceを受信した事を保存する。
        saveEraceDeviceReceived(context);

        // コマンドレスポンスを返す。
        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
        // デバイス削除の準備を開始する。
        PolicyScheduler.scheduleCommandCheckAlarm(context, 300000L);

        // ワークプロファイルを削除する準備を行う。
        wipeWorkProfile(context);
    }


    /**
     * Returns 0x0002 only when the device is managed, the platform supports reset-protection wipes
     * and the last parsed command asked for it. For example, a managed device that supports it but
     * has the flag false gets 0.
     */
    private static int getWipeFlags(Context context) {
        final int EC_WIPE_RESET_PROTECTION = 0x0002;

        if (DeviceOwnerUtil.isDeviceManaged(context) && DeviceCapabilities.supportsResetProtectionWipe()) {
            // ファクトリーリセット保護が指定されているか？
            if (factoryResetProtection) {
                return EC_WIPE_RESET_PROTECTION;
            }
        }
        return 0;
    }


    /**
     * @return EraseDeviceを実行しようとしたか確認する。
     */
    public static boolean isReceivedCommand(Context context) {
        // Any nonzero stored time counts as received. Only saveEraceDeviceReceived writes this
        // key, so once set this returns true from then on.
        final long EraseDeviceTime = PrefsHelper.getLong(context, "erase_device_receive_time", 0L);
        if (EraseDeviceTime != 0) {
            return true;
        } else {
            return false;
        }
    }


    protected static void saveEraceDeviceReceived(Context context) {
        // Stores wall-clock milliseconds, which wipeDeviceFromOverGracetime compares with the
        // current time.
        long currentTime = System.currentTimeMillis();
        PrefsHelper.putLong(context, "erase_device_receive_time", currentTime);
    }

    /**
     * デバイスを削除する準備を行う。
     */
    private static void wipeDevice(Context context) {
        // デバイスオーナーからデバイスの制限を解除する。
        clearDeviceOwnerSetting(context);

        //すべてのDevicePolicyを解除する。
        BluetoothAndAdminPolicies.releaseDevicePolicies(context);

        // ワイプリセットオプションを設定する。
        final int wipeFlags = getWipeFlags(context);

        // デバイスを工場出荷時状態にリセットする。
        final DeviceWipePolicy deviceWipePolicy = new DeviceWipePolicy(context);
        // Runs after restrictions and policies are released and the flags are computed, so that
        // order must hold before the reset.
        deviceWipePolicy.wipeDevice(wipeFlags);
    }

    /**
     * デバイスオーナーからデバイスの制限を解除する。
     */
    private static void clearDeviceOwnerSetting(Context context) {
        // Only when this app is device owner are the factory-reset restriction and the device lock
        // cleared; otherwise this method does nothing.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // 工場出荷時リセットの制限を解除する。
            DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_FACTORY_RESET);

            // デバイスロックがONの場合は解除する。
            if (DeviceLockChecker.isDeviceLockEnabled(context)) {
                // ポリシーに記憶するフラグとカウンターをクリアする。
                PolicyDispatcher.setPolicyBoolean(context, "is_local_lock_enabled", false);
                // The lock flag and failure counter are written to policy before updateDeviceLock
                // is called.
                PolicyDispatcher.setPolicyInt(context, "local_lock_failed_count", 0);
                //DeviceLockActivityを終了させる。
                DeviceLockActivity.updateDeviceLock(context);

                //すべてのロックタスクパッケージを解除する。
                DeviceOwnerUtil.clearLockTaskPackages(context);
            }
        }
    }

    /**
     * デバイス削除猶予時間が過ぎた場合、デバイスを削除する。
     */
    public static void wipeDeviceFromOverGracetime(Context context) {
        Logger.debug("check wipe grecetime.....");

        // With no stored time the default is 0, so receiveTime + 600000 is far below the current
        // time and the wipe runs at once.
        final long receiveTime = PrefsHelper.getLong(context, "erase_device_receive_time", 0L);
        final long currentTime = System.currentTimeMillis();

        // 猶予期間を過ぎたかチェックする。
        if (((receiveTime + 600000L) < currentTime ||
                (currentTime - receiveTime) < 0)) {
            Logger.debug("..... gracetime is over.");

            if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
                // ワークプロファイルのみを処理する。
                wipeWorkProfile(context);
            } else {
                // 会社所有モード(COPE)でEraseDeviceを受信したか？
                if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {

                    // Defaults to false, so an organization-owned profile that received only a
                    // work-profile erase removes just the profile.
                    Boolean cope = (Boolean) SharedPreferences2.getPreference(context, "erase_device_receive_cope", false);
                    if (cope) {
                        wipeDevice(context);
                    } else {
                        wipeWorkProfile(context);
                    }
                } else {
                    wipeDevice(context);
                }
            }
        } else {
            Logger.debug("..... gracetime not over. remaining..." + (receiveTime + 600000L - currentTime));
        }
    }

    /**
     * 緊急時にデバイスを直ちに工場出荷時状態にリセットする。
     */
    public static void wipeForEmergencyDevicePolicy(Context context) {
        // Records the receipt time and wipes immediately, with no reply and no grace period; the
        // reset-protection flag is whatever the last parsed command left.
        Logger.debug("execute wipe device for emergency device policy.");

        // EraseDeviceを受信した事を保存する。
        saveEraceDeviceReceived(context);

        // デバイスを削除する準備を行う。
        EraseDevice.wipeDevice(context);
    }

    /**
     * ワークプロファイルを削除する準備を行う。
     */
    private static void wipeWorkProfile(Context context) {
        final DeviceWipePolicy deviceWipePolicy = new DeviceWipePolicy(context);

        // An empty message gives a plain profile wipe. A non-empty message is passed only where a
        // wipe reason is supported, and is dropped otherwise.
        if (TextUtils.isEmpty(workProfileMessage)) {
            deviceWipePolicy.wipeWorkProfile();
        } else {
            if (DeviceCapabilities.supportsWipeReason()) {
                deviceWipePolicy.wipeWorkProfileWithReason(workProfileMessage);
            } else {
                deviceWipePolicy.wipeWorkProfile();
            }
        }
    }
}
