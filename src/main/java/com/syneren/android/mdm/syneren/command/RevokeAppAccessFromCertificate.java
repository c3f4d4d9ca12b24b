/*
 * Withdraws an app's access to a client certificate's key pair. The JSON params name the app and
 * the certificate profile. CertificatePolicy turns the profile into a key-store alias, and
 * DeviceOwnerUtil revokes the app's grant on that alias. Each exit path sends exactly one result
 * to the listener.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.policy.CertificatePolicy;

import app.util.BundleJson;
import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RevokeAppAccessFromCertificate extends BaseCommand {
    public static String profileUuidKey = "profile_uuid";
    public static String appIdentifierKey = "app_identifier";

    @Override
    public void execute(Query query, CallBackListener listener) {
        // Empty or null params skip all the work and fail with "parameter is empty" in the else
        // branch at the end.
        if (!TextUtils.isEmpty(query.getParams())) {
            String appIdentifier;
            String profileUuid;

            try {
                final JSONObject bundle = new JSONObject(query.getParams());
                appIdentifier = BundleJson.getStringOrDefault(bundle, appIdentifierKey);
                profileUuid = BundleJson.getStringOrDefault(bundle, profileUuidKey);
            } catch (JSONException e) {
                listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
                return;
            }

            final CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(context);
            // An empty alias means no client certificate is installed for the given profile, so
            // nothing is revoked.
            final String alias = certificatePolicy.findClientCertAlias(profileUuid);
            if (TextUtils.isEmpty(alias)) {
                listener.onResult(Result.Builder.makeFailedResult(query, "The target certificate profile is not installed."));
                return;
            }

            boolean result;
            try {
                // Security or argument errors from the revoke call become a failed result that
                // carries the exception message.
                result = DeviceOwnerUtil.revokeKeyPair(context, alias, appIdentifier);
            } catch (final SecurityException | IllegalArgumentException e) {
                listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
                return;
            }

            // A false return with no exception is reported with its own fixed failure text.
            if (result) {
                listener.onResult(Result.Builder.makeSuccessResult(query, ""));
            } else {
                listener.onResult(Result.Builder.makeFailedResult(query, "Could not grant to certificate"));
            }
        } else {
            listener.onResult(Result.Builder.makeFailedResult(query, "parameter is empty"));
        }
    }

    public RevokeAppAccessFromCertificate(Context context) {
        super(context);
    }
}
