/*
 * Only checks whether the AnyConnect package is installed and replies success or failure. Nothing
 * is issued here.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;

import app.util.AppUtil;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

/**
 * AnyConnect用の証明書を発行するコマンド。
 * Commands to issue certificates for AnyConnect
 */
public class IssueCertificateForAnyConnect extends BaseCommand {
    public IssueCertificateForAnyConnect(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        // AnyConnectがインストールされているかチェックします
        // Check if AnyConnect is installed
        try {
            // Any exception thrown during the lookup is caught below and reported with its
            // localized message.
            boolean installed = AppUtil.isAppInstalled(context, "com.cisco.anyconnect.vpn.android");
            if(!installed){
                listener.onResult(Result.Builder.makeFailedResult(query, "AnyConnect not installed"));
                return;
            }

            // Success carries an empty string as its result.
            listener.onResult(Result.Builder.makeSuccessResult(query, ""));
        } catch (Exception e) {
            listener.onResult(Result.Builder.makeFailedResult(query, "exception occurs:" + e.getLocalizedMessage()));
        }
    }
}
