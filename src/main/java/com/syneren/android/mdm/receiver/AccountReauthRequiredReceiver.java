/*
 * Handles a reauthentication request broadcast. When the intent carries an account extra, it runs
 * ReauthManager.executeReauth(false) on a new single-thread executor, so the reauth happens off
 * the thread that called onReceive. Without an account it only logs a warning.
 */
package com.syneren.android.mdm.receiver;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.ReauthManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.Logger;

public class AccountReauthRequiredReceiver extends BroadcastReceiver {
    private static final String tag = "AccountReauthRequiredReceiver";

    /**
     * Uses the same reauth call with false as DeviceBootReceiver does.
     */
    private static void reauthenticate(Context context) {
        ReauthManager manager = new ReauthManager(context);
        manager.executeReauth(false);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.debug(tag, "onReceive");

        Account account = (Account) intent.getParcelableExtra("account");
        if (null != account) {
            Logger.debug(tag, "REAUTH Account : " + account.name);
            // The account is only logged; reauthenticate is not given it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> reauthenticate(context));
        } else {
            Logger.warn(tag, "REAUTH Acoount is null");
        }
    }
}
