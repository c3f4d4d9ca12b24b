/*
 * Decides which command log entries are hidden and records whether the log is displayed. Two fixed
 * lists drive the static isRestrictDisplay overloads: the String overload matches request type
 * names, and the Integer overload matches message ids from CommandLog.CommandMessage. exec saves
 * the profile's "status" flag as the "display_command_log" preference and broadcasts an
 * UPDATE_INFO intent; reset saves false without broadcasting.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.display;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.prefs.CommandLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MDM OSからの要求コマンドを表示させるかを設定します。
 *
 */
public class RestrictDisplayCommandLog extends AbstractProfileCommand {

    // 制限リクエストタイプ定義
    private static final List requestTypes = Arrays.asList(
            "InstallProfile", "RemoveProfile", "InstallDeviceProfile", "InstallAgentProfile",
            "RemoveDeviceProfile", "RemoveAgentProfile", "InstalledApplicationList",
            "DeviceInformation", "RestrictsSettingsCondition", "LastKnownLocation",
            "CallHistories", "DeviceLock", "ClearPasscode", "EraseDevice",
            "CertInstall", "DeviceReboot");
    // リクエストメッセージ定義
    private static final List messageIds = Arrays.asList(
            CommandLog.CommandMessage.JAILBREAK_CHECK.getMessageId(),
            CommandLog.CommandMessage.SET_APPLICATION_USE_POLICY.getMessageId(),
            CommandLog.CommandMessage.MMS_LOG.getMessageId(),
            CommandLog.CommandMessage.SET_POLICY_VIOLATION.getMessageId(),
            CommandLog.CommandMessage.LAST_KNOWN_LOCATION.getMessageId(),
            CommandLog.CommandMessage.MONITORING.getMessageId());

    public RestrictDisplayCommandLog(Context context) {
        super(context);
    }

    /**
     * MDM OSからの要求コマンドを禁止リクエストタイプであるかを判定します。
     *
     * @param context コンテキスト
     * @param requestType コマンドリクエストタイプ
     * @return 禁止リクエストタイプの場合はtrue, それ以外の場合はfalse
     */
    public static boolean isRestrictDisplay(Context context, String requestType) {
        // Null or empty input gives false; otherwise the match is an exact, case-sensitive
        // contains on the request type list, so "DeviceLock" matches but "devicelock" does not.
        if (!TextUtils.isEmpty(requestType)
                && requestTypes.contains(requestType)) {
            // 禁止タイプのリクエストなら非表示にする
            return true;
        }
        // 表示
        return false;
    }

    @Override
    public void exec(ProfileContentItem item) {

        // The default true survives only when parsing throws; a parsed object without "status"
        // gives false from optBoolean. For example, "{}" stores false, but unparsable text stores
        // true.
        boolean status = true;
        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            status = jsonParam.optBoolean("status");
        } catch (JSONException e) {
            // The item gets the failure message here, and the preference write and broadcast below
            // still run.
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        } catch (Exception e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }

        // 表示/非表示設定
        PrefsHelper.putBoolean(context, "display_command_log", status);

        Intent sender = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        // null has to be cast because putExtra is overloaded; the cast selects the Serializable
        // overload.
        sender.putExtra("UpdateLog", (Serializable) null);
        context.sendBroadcast(sender);

        ProfileStatusUpdater.markSucceeded(item);
    }

    /**
     * コマンドメッセージ表示制限
     *
     * @param context コンテキスト
     * @param messageId メッセージID
     * @return 禁止対象のメッセージの場合はtrue, それ以外の場合はfalse
     */
    public static boolean isRestrictDisplay(Context context, Integer messageId) {
        // Matching uses equals on the list elements, so a boxed Integer with the same value as a
        // listed message id matches.
        if (messageIds.contains(messageId)) {
            // 禁止対象のメッセージなら非表示にする
            return true;
        }

        // 表示
        return false;
    }

    /**
     * Both getters return the Arrays.asList lists themselves: add or remove throws
     * UnsupportedOperationException, and set changes what isRestrictDisplay matches.
     */
    public static List<Integer> getRestrictDisplayMessageIds() {
        return messageIds;
    }

    public static List<String> getRestrictDisplayRequestTypes() {
        return requestTypes;
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "display_command_log", false);
    }
}
