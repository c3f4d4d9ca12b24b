/*
 * Holds the Japanese display labels for the MDM policy options as static strings, along with plain
 * string copies of the Android permission-policy and encryption-status constant names. The labels
 * cover update control, on/off setting locks, Wi-Fi allow and deny lists, removal of device admin
 * rights, what happens on violation, permission grants, encryption and SD card use. Several labels
 * share the same text, for example textA, textK, textSlotI and textSlotW. Each field is static and
 * non-final, so any class in the package can read or reassign it.
 */
package com.syneren.android.mdm.activity;

abstract class PolicyTextConstants {
    static String textA = "ユーザーの設定に任せる";
    static String textB = "継続してアップデートを制限する";
    static String textC = "一定期間アップデートを制限する";
    static String textD = "自動でアップデートする";
    static String textE = "設定OFF固定にする";
    static String textF = "設定を変更させない";
    static String textG = "設定ONを検知して強制的に設定OFFに変更する";
    static String textH = "接続を許可するWiFiネットワークを指定する";
    static String textI = "接続を拒否するWiFiネットワークを指定する";
    static String textJ = "設定OFF固定にする";
    static String textK = "ユーザーの設定に任せる";
    static String textL = "端末管理権限を解除できない";
    static String textM = "警告画面を強制表示してデバイス利用を制限する";
    static String textN = "パスワード入力で端末管理権限を解除できる";
    static String textO = "端末管理権限の解除を制限しない";
    static String textP = "設定なし";
    static String textSlotA = "パスワード変更画面を強制表示してデバイスの利用を制限する";
    static String textSlotB = "主要なアプリ以外を使えなくする";
    static String textSlotC = "デバイスを初期化する";
    static String textSlotD = "デバイスをロックする";
    static String textSlotE = "自動で許可する";
    static String textSlotF = "自動で拒否する";
    static String textSlotG = "ユーザーが承認する";
    static String textSlotH = "暗号化する";
    static String textSlotI = "ユーザーの設定に任せる";

    /**
     * These values are the names of DevicePolicyManager's PERMISSION_POLICY_* and
     * ENCRYPTION_STATUS_* constants written as strings, not those constants' integer values.
     */
    static String permissionPolicyAutoDeny = "PERMISSION_POLICY_AUTO_DENY";
    static String permissionPolicyAutoGrant = "PERMISSION_POLICY_AUTO_GRANT";
    static String permissionPolicyPrompt = "PERMISSION_POLICY_PROMPT";
    static String encryptionStatusInactive = "ENCRYPTION_STATUS_INACTIVE";
    static String encryptionStatusActivating = "ENCRYPTION_STATUS_ACTIVATING";
    static String encryptionStatusActive = "ENCRYPTION_STATUS_ACTIVE";
    static String encryptionStatusActiveDefaultKey = "ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY";
    static String encryptionStatusActivePerUser = "ENCRYPTION_STATUS_ACTIVE_PER_USER";

    static String textSlotR = "SDメモリを挿入しても認識させない";
    static String textSlotS = "警告画面を強制表示してデバイスの利用を制限する";
    static String textSlotT = "SDメモリの利用を制限しない";
    static String textSlotU = "設定OFFを固定する";
    static String textSlotV = "設定ONを検知して強制的に設定OFFに変更する";
    static String textSlotW = "ユーザーの設定に任せる";
    static String textSlotX = "詳細な設定の変更を制限する";
    static String textSlotY = "設定OFFを固定する";
    static String textSlotZ = "設定ONを検知して強制的に設定OFFに変更する";
}
