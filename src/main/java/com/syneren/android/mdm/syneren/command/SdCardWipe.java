/*
 * Wipes the SD card on request. The optional external_path param is saved to preferences under
 * sdcard_external_path before SdCardCleaner runs, so the cleaner can read it from there. A cleaner
 * result with a message and no success is sent back as a failure.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.util.BundleJson;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.SdCardCleaner;

import org.json.JSONException;
import org.json.JSONObject;

public class SdCardWipe extends BaseCommand {

    @Override
    public void execute(Query query, CallBackListener listener) {
        JSONObject params = null;
        // Only non-empty params are parsed; otherwise params stays null.
        if (!TextUtils.isEmpty(query.getParams())) {
            try {
                params = new JSONObject(query.getParams());
            } catch (JSONException e) {
                listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
                return;
            }
        }
        String sdcardExternalPath = BundleJson.getStringOrDefault(params, "external_path", "");
        PrefsHelper.putString(context, "sdcard_external_path", sdcardExternalPath);
        SdCardCleaner.CleanResult clearResult = SdCardCleaner.clearSdCard(context);
        // A failure is reported only when the cleaner returns both a non-empty message and an
        // unsuccessful flag; any other combination is answered with success.
        if (!TextUtils.isEmpty(clearResult.getMessage()) && !clearResult.getSuccess()) {
            listener.onResult(Result.Builder.makeFailedResult(query, clearResult.getMessage()));
            Logger.warn("Wipe Error in deleting the SD CARD" + clearResult.getMessage());
        } else {
            listener.onResult(Result.Builder.makeSuccessResult(query, ""));
        }
    }

    public SdCardWipe(Context context) {
        super(context);
    }
}
