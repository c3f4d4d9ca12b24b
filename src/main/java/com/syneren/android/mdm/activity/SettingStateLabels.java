/*
 * Holds the two Japanese labels for whether a setting is configured.
 */
package com.syneren.android.mdm.activity;

abstract class SettingStateLabels {
    static String optionA = "設定あり";
    static String optionB = "設定なし";
}
