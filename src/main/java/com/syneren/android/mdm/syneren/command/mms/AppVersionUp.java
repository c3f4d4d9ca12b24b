/*
 * Queues an install or upgrade of the MMS app. It needs a stored vendor key and takes an optional
 * download URI from the SetAppDownload object in the params. When a URI is known, it sets the
 * notify action to install or upgrade, depending on whether MMS is already installed; otherwise it
 * clears that action.
 */
package com.syneren.android.mdm.syneren.command.mms;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.command.BaseCommand;

import app.config.MmsSettings;
import app.prefs.Cleanup;
import app.util.Logger;
import app.util.MmsSettingsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionUp extends BaseCommand {

    public AppVersionUp(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, CallBackListener listener) {
        if (TextUtils.isEmpty(MmsSettings.loadVendorKey(context))) {
            listener.onResult(Result.Builder.makeFailedResult(query, "mms is not linked"));
            return;
        }

        final String params = query.getParams();
        if (TextUtils.isEmpty(params)) {
            listener.onResult(Result.Builder.makeFailedResult(query, "parameter is empty"));
            return;
        }

        try {
            // getJSONObject throws when SetAppDownload is absent, while optString yields an empty
            // string for a missing uri, so only the first case fails the command.
            String uri = new JSONObject(params).getJSONObject("SetAppDownload").optString("uri");
            if (!TextUtils.isEmpty(uri))
                MmsSettings.storeDownloadUri(context, uri);

            // Reading back the stored value lets a URI saved by an earlier command be used when
            // this one carries none.
            uri = MmsSettings.loadDownloadUri(context);
            if (!TextUtils.isEmpty(uri)) {
                MmsSettings.storeDownloadUri(context, uri);
                Cleanup.MmsState mmsState = Cleanup.MmsState.MMS_UPGRADE;
                if (!MmsManager.isMmsInstalled(context))
                    mmsState = Cleanup.MmsState.MMS_INSTALL;
                MmsSettingsUtils.setNotifyAction(context, mmsState);
                listener.onResult(Result.Builder.makeSuccessResult(query, ""));
            } else {
                MmsSettingsUtils.clearNotifyAction(context);
                listener.onResult(Result.Builder.makeFailedResult(query, "parameter is empty"));
            }

        } catch (JSONException e) {
            Logger.errorWithCause("parse json ex", e);
            listener.onResult(Result.Builder.makeFailedResult(query, "parse json ex"));
        }
    }
}
