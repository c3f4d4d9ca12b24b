/*
 * Stores a local lock policy from a profile item into preferences when
 * DeviceOwnerUtil.isDeviceOwnerApp2 holds. It stores whether the policy is on, the allowed number
 * of failed password attempts, a lock screen message and a phone number. Every apply, on or off,
 * resets the stored failed count to 0, and turning the policy off blanks the three values. reset
 * writes the same values as an off policy.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.device;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.DeviceOwnerUtil;
import app.util.PrefsHelper;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端末ロックのポリシーを設定するクラスです。
 *
 */
public class SetLocalLockPolicy extends AbstractProfileCommand {

    public SetLocalLockPolicy(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {

        try {
            // When this check fails nothing is stored and the item is still marked succeeded.
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                JSONObject jsonParam = new JSONObject(item.getParam());
                boolean isEnable = true;
                // A missing "status" keeps the policy on; a present one goes through optBoolean,
                // which yields false for a value it cannot read as a boolean.
                if (jsonParam.has("status")) {
                    isEnable = jsonParam.optBoolean("status");
                }
                // The failed count is reset below, before the branch, so each new policy starts
                // counting failures from zero, whether it turns the policy on or off.
                PrefsHelper.putBoolean(context, "local_lock_policy", isEnable);
                // 失敗回数を初期化
                PrefsHelper.putInt(context, "local_lock_failed_count", 0);

                if (isEnable) {
                    // optInt and optString fall back to 0 and an empty string, so {"status":true}
                    // alone stores an enabled policy with 0 attempts and an empty message and
                    // number.
                    int failedLoginCount = jsonParam.optInt("max_failed_password_attempts");
                    String phoneNumber = jsonParam.optString("phone_number");
                    String lockMessage = jsonParam.optString("message");
                    // 失敗回数
                    PrefsHelper.putInt(context, "max_failed_password_attempts", failedLoginCount);
                    // ロック画面表示メッセージ
                    PrefsHelper.putString(context, "local_lock_message", lockMessage);
                    // 電話番号
                    PrefsHelper.putString(context, "local_lock_phone_number", phoneNumber);
                } else {
                    // 失敗回数
                    PrefsHelper.putInt(context, "max_failed_password_attempts", 0);
                    // ロック画面表示メッセージ
                    PrefsHelper.putString(context, "local_lock_message", "");
                    // 電話番号
                    PrefsHelper.putString(context, "local_lock_phone_number", "");
                }
                ProfileStatusUpdater.markSucceeded(item);
            } else {
                ProfileStatusUpdater.markSucceeded(item);
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, and it runs before any preference is
            // written, so the stored policy is left unchanged.
            Logger.error("SetLocalLockPolicy JSONException error");
            ProfileStatusUpdater.markFailed(item);
        }
    }

    @Override
    public void reset() {
        // ポリシーオフ
        PrefsHelper.putBoolean(context, "local_lock_policy", false);
        // 失敗回数
        PrefsHelper.putInt(context, "max_failed_password_attempts", 0);
        // ロック画面表示メッセージ
        PrefsHelper.putString(context, "local_lock_message", "");
        // ロック画面表示電話番号
        PrefsHelper.putString(context, "local_lock_phone_number", "");
        // 失敗回数を初期化
        PrefsHelper.putInt(context, "local_lock_failed_count", 0);
    }
}
