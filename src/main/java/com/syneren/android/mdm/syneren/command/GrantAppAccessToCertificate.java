/*
 * Grants an app access to the key pair of an installed client certificate. It reads the app
 * identifier and profile UUID from the JSON params, finds the certificate's alias through
 * CertificatePolicy, then calls DeviceOwnerUtil.grantKeyPair. Each failure sends one failed result
 * and returns, so the listener hears exactly once.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.text.TextUtils;

import app.policy.CertificatePolicy;

import app.util.BundleJson;
import app.util.DeviceOwnerUtil;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class GrantAppAccessToCertificate extends BaseCommand {
    public GrantAppAccessToCertificate(Context ctx) {
        super(ctx);
    }

    /**
     * JSON keys read on each execute; they are non-final statics, so assigning them elsewhere
     * changes what gets looked up.
     */
    public static String profileUuidKey = "profile_uuid";
    public static String appIdentifierKey = "app_identifier";

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        final String arg = query.getParams();
        if (TextUtils.isEmpty(arg)) {
            listener.onResult(Result.Builder.makeFailedResult(query, "parameter is empty"));
            return;
        }
        String targetAppIdentifier;
        String certificateProfileUuid;
        try {
            JSONObject json = new JSONObject(arg);
            targetAppIdentifier = BundleJson.getStringOrDefault(json, appIdentifierKey);
            certificateProfileUuid = BundleJson.getStringOrDefault(json, profileUuidKey);
        } catch (JSONException e) {
            listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
            return;
        }

        CertificatePolicy manager = CertificatePolicy.getInstance(context);
        // An empty alias means no certificate is installed for that profile UUID, so no grant is
        // attempted.
        String alias = manager.findClientCertAlias(certificateProfileUuid);
        if (TextUtils.isEmpty(alias)) {
            listener.onResult(Result.Builder.makeFailedResult(query, "The target certificate profile is not installed."));
            return;
        }

        boolean ret;
        try {
            ret = DeviceOwnerUtil.grantKeyPair(context, alias, targetAppIdentifier);
        } catch (SecurityException | IllegalArgumentException e) {
            listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
            return;
        }

        if (ret) {
            listener.onResult(Result.Builder.makeSuccessResult(query, ""));
        } else {
            listener.onResult(Result.Builder.makeFailedResult(query, "Could not grant to certificate"));
        }
    }
}
