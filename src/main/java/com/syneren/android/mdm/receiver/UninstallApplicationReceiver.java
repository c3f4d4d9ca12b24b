/*
 * Logs the outcome of an uninstall request that PackageInstaller reports back: the action, the
 * status (-1 when absent), the status message and the package name. It takes no other action.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.util.Logger;

/**
 * Uninstalled application result receiver
 */
public class UninstallApplicationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("UninstallApplicationReceiver action :" + intent.getAction());
        Logger.debug("UninstallApplicationReceiver status :" +
                intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1));
        Logger.debug("UninstallApplicationReceiver message :" +
                intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        Logger.debug("UninstallApplicationReceiver message :" +
                intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME));
    }
}
