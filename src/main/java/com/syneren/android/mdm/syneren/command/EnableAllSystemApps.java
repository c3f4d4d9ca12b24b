/*
 * Re-enables all system apps, choosing the target by whether a work area exists. With a work area,
 * the AreaType parameter must be work, which goes through the ControlServiceClient service, or
 * personal, which goes through DeviceOwnerUtil; anything else fails. Without a work area the
 * parameters are not read, and the apps are enabled through DeviceOwnerUtil directly.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.control.BindServiceException;

import app.util.BundleJson;
import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EnableAllSystemApps extends BaseCommand {

    public EnableAllSystemApps(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        if (ControlServiceClient.isWorkAreaEnabled(context)) {
            // Parameters are required only when a work area exists, and empty params fail here.
            if (TextUtils.isEmpty(query.getParams())) {
                listener.onResult(Result.Builder.makeFailedResult(query, "invalid parameters"));
                return;
            }
            String areaType = "";
            try {
                JSONObject json = new JSONObject(query.getParams());
                areaType = BundleJson.getStringOrDefault(json, "AreaType");
            } catch (JSONException e) {
                listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
                return;
            }
            // AreaType is matched case-sensitively, so an empty or differently cased value such as
            // Work reaches the default branch and fails as invalid parameters.
            switch (areaType) {
                case "work":
                    try {
                        ControlServiceClient.getInstance().enableAllSystemApps(context);
                    } catch (BindServiceException e) {
                        listener.onResult(Result.Builder.makeFailedResult(query, "Command execution failed. Because the work area has not been created."));
                        return;
                    }
                    break;
                case "personal":
                    DeviceOwnerUtil.enableSystemApps(context,true);
                    break;
                default:
                    listener.onResult(Result.Builder.makeFailedResult(query, "invalid parameters"));
                    return;
            }
        } else {
            DeviceOwnerUtil.enableSystemApps(context,true);
        }

        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
    }
}
