/*
 * Lifts the uninstall block on one app, named by app_identifier in the JSON params, by calling
 * DeviceOwnerUtil.setUninstallBlocked2 with false. A missing identifier, bad JSON or a
 * SecurityException ends in a failed result instead.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.util.BundleJson;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UnblockUninstallApp extends BaseCommand {

    @Override
    public void execute(Query query, CallBackListener listener) {
        try {
            // Empty or malformed params make the JSONObject constructor throw JSONException, which
            // lands in the catch below.
            String appIdentifier = BundleJson.getStringOrDefault(new JSONObject(query.getParams()),
                    "app_identifier");
            // The block is lifted only for a non-empty identifier; otherwise the failure names the
            // missing parameter.
            if (!TextUtils.isEmpty(appIdentifier)) {
                Logger.debug("Successfully removed the uninstallation prohibition.");
                DeviceOwnerUtil.setUninstallBlocked2(context, appIdentifier, false);
                listener.onResult(Result.Builder.makeSuccessResult(query, ""));
            } else {
                Logger.error("Failed to remove uninstall prohibition.");
                listener.onResult(Result.Builder.makeFailedResult(query, "Failed due to lack of required parameters:app_identifier"));
            }
        } catch (SecurityException | JSONException e) {
            Logger.error(e.getMessage());
            listener.onResult(Result.Builder.makeFailedResult(query, "Unintended exception occurred due to lack of required parameters"));
        }
    }

    public UnblockUninstallApp(Context context) {
        super(context);
    }
}
