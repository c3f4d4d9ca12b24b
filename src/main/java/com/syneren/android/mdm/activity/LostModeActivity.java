/*
 * Lock screen for lost mode, built on BaseLockActivity and showing a message and phone number read
 * from preferences, with empty text as the default. startIfLostModeEnabled opens it only when lost
 * mode is on and local lock is off. sendFinishBroadcast emits the finish action to whatever
 * listens for it.
 */
package com.syneren.android.mdm.activity;

import android.content.Context;
import android.content.Intent;

import policy.PolicyDispatcher;

import app.util.PrefsHelper;

public class LostModeActivity extends BaseLockActivity {
    @Override
    protected void exitLockScreen() {
        // Skipping when the activity is already finishing avoids finishing and removing the task
        // twice.
        if (!isFinishing()) {
            finishAndRemoveTask();
        }
    }

    @Override
    protected String getLockMessage() {
        return PrefsHelper.getString(this, "lost_mode_message", "");
    }

    @Override
    protected String getPhoneNumberMessage() {
        return PrefsHelper.getString(this, "lost_mode_phone_number", "");
    }

    /**
     * Sends an implicit broadcast with the FINISH_AND_REMOVE action, and its receivers decide what
     * happens.
     */
    public static void sendFinishBroadcast(Context context) {
        Intent intent = new Intent("com.syneren.android.mdm.action.FINISH_AND_REMOVE");
        context.sendBroadcast(intent);
    }

    /**
     * Local lock takes precedence: with is_local_lock_enabled true, the lost mode screen is not
     * started even when enable_lost_mode is set. NEW_TASK is needed because the context may not be
     * an activity.
     */
    public static void startIfLostModeEnabled(Context context) {
        final boolean isLocalLockEnabled = PolicyDispatcher.getPolicyBoolean(
                context,
                "is_local_lock_enabled",
                false);
        if (!isLocalLockEnabled &&
                PrefsHelper.getBoolean(
                        context,
                        "enable_lost_mode",
                        false)) {
            Intent lostModeIntent = new Intent();
            lostModeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            lostModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lostModeIntent.setClass(context, LostModeActivity.class);
            context.startActivity(lostModeIntent);
        }
    }
}
