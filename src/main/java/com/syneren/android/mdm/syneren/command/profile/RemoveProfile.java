/*
 * Removes the installed profile named by profile_uuid and profile_version in the query's JSON
 * parameters. Each content item is reset through a ProfileExecuter. Only if every reset succeeds
 * is the stored row deleted, success returned, a service restart flagged, kiosk mode released for
 * a dedicated-device profile and an update broadcast. A profile that is not found is reported as
 * success, so repeating a removal does not fail.
 */
package com.syneren.android.mdm.syneren.command.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.addplug.ProfileExecuter;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.command.BaseCommand;
import com.syneren.android.mdm.model.ProfileTable;

import app.config.ProfileData;

import kiosk.KioskController;

import app.util.Logger;
import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveProfile extends BaseCommand {

    public RemoveProfile(Context c) {
        super(c);
    }

    @Override

    public void execute(Query query, final ICommand.CallBackListener callback) {
        String str = query.getParams();

        if (TextUtils.isEmpty(str)) {
            callback.onResult(Result.Builder.makeFailedResult(query, "param is empty."));
            return;
        }
        try {
            //取得したJSONデータから、UUIDと、バージョンを取り出す。
            JSONObject json = new JSONObject(str);
            String uuid = json.optString("profile_uuid");
            // optInt gives 0 when the version is missing or not a number.
            int v = json.optInt("profile_version");

            //必須
            if (TextUtils.isEmpty(uuid)) {
                callback.onResult(Result.Builder.makeFailedResult(query, "UUID is empty."));
                return;
            }
            ProfileData profile = ProfileTable.getProfileByUuidAndVersion(context, uuid, v);

            // There is nothing to reset or delete, so success is returned with the parsed
            // parameters echoed back.
            if (profile == null) {
                callback.onResult(Result.Builder.makeSuccessResult(query, json));
            }else {
                // Any reset failure returns before the delete, so the profile row is kept and a
                // later removal can try again.
                try {
                    ProfileExecuter executer = new ProfileExecuter(context, profile);
                    for (ProfileContentItem item : profile.getContents()) {
                        executer.reset(item.getType());
                    }
                } catch (RuntimeException e) {
                    Logger.errorWithCause("ProfileExecuter.reset() RuntimeException", e);
                    callback.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
                    return;
                } catch (Exception e) {
                    Logger.errorWithCause("ProfileExecuter.reset() Exception", e);
                    callback.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
                    return;
                }
                // The row is deleted and state refreshed before the success reply is sent.
                ProfileTable.deleteByUuidAndVersion(context, uuid, v);
                ProfileStateTracker.refreshState(context);
                //成功の返答
                callback.onResult(Result.Builder.makeSuccessResult(query, json));
                PrefsHelper.putBoolean(context, "require_restart_service", true);
                // Removing a dedicated-device profile also releases kiosk mode.
                if (profile.getType() == ProfileTable.ProfileType.DEDICATED_DEVICE_SETTING) {
                    KioskController.getInstance(context).release();
                }
                Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
                if (profile.getType() ==  ProfileTable.ProfileType.SERVICE_SETTINGS) {
                    intent.putExtra("UPDATE_SERVICE_SETTINGS", true);
                }else {
                    intent.putExtra("UpdateDeviceSettings", true);
                }
                context.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            Logger.errorWithCause("parse json ex", e);
            callback.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
        }
        // Runs after a successful removal, a missing profile or bad JSON. The early returns for
        // empty parameters, an empty UUID or a reset failure skip it.
        ProfileStateTracker.refreshState(context);
    }

}
