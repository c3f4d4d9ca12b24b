/*
 * Installs a certificate into AnyConnect. It reads passphrase and url from the JSON params and
 * requires only url. It copies the passphrase to the clipboard, then opens an ACTION_VIEW intent
 * for an anyconnect:import URI of type pkcs12 that carries the url. The clipboard copy happens
 * before the launch, so it stays even when the launch fails and a failed result is sent.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.clipboard.ClipboardHelper;
import app.util.BundleJson;
import app.util.Logger;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AnyConnect用の証明書をインストールするコマンド。
 * Installs a certificate for AnyConnect command
 */
public class InstallCertificateForAnyConnect extends BaseCommand {
    public InstallCertificateForAnyConnect(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        // コマンドパラメータを取得します
        // Get command parameters
        String arg = query.getParams();

        // パラメータは空になってはいけません
        // Parameters should not be empty
        if(TextUtils.isEmpty(arg)){
            listener.onResult(Result.Builder.makeFailedResult(query, "parameter is empty"));
            return;
        }

        // jsonにパースします
        // Parse json
        String pass, url;
        try {
            JSONObject json = new JSONObject(arg);

            pass = BundleJson.getStringOrDefault(json, "passphrase");
            url = BundleJson.getStringOrDefault(json, "url");
        } catch (JSONException e){
            listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
            Logger.errorWithCause("parse json failed", e);
            return;
        }

        // urlは空になってはいけません
        // URL should not be empty
        if(TextUtils.isEmpty(url)){
            // The passphrase is not checked the same way; only a missing url stops the command
            // here.
            listener.onResult(Result.Builder.makeFailedResult(query, "required parameter is empty:url"));
            return;
        }

        //passphraseをクリップボードにコピーします
        //Copy passphrase to clipboard
        copyPassPhraseToClipboard(pass);

        //Open AnyConnect
        try {
            // startAnyConnectApp wraps any launch error in IllegalStateException, which is caught
            // here and becomes a failed result.
            startAnyConnectApp(url);
        } catch (IllegalStateException e) {
            listener.onResult(Result.Builder.makeFailedResult(query, "failed to start AnyConnect"));
            return;
        }

        // 成功を応答します
        // Responds to success
        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
    }

    /**
     * Copies the passphrase as read, with no emptiness check.
     */
    private void copyPassPhraseToClipboard(String pass){
        ClipboardHelper helper = ClipboardHelper.create(context);
        helper.copyText(pass);
    }

    private void startAnyConnectApp(String url){
        try {

            // The url is appended as it is, with no encoding, after the fixed import prefix.
            String intentUri = "anyconnect:import?type=pkcs12&uri=" + url;
            Uri u = Uri.parse(intentUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, u);
            // NEW_TASK is required because the stored context is not known to be an Activity, and
            // starting an activity from a non-Activity context needs this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        } catch (Exception e) {
            // A failed launch is logged and passed on so that execute reports failure.
            Logger.error(e.getMessage());
            throw new IllegalStateException(e);
        }
    }
}
