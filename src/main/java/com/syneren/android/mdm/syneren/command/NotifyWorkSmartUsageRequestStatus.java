package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.config.LeaveRequest;
import app.prefs.WorkSmartUsageRequests;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server command carrying the answer to a WorkSmart usage request (request_id, request_at,
 * reason, status, start_at, end_at): stores it, reloads it into WorkSmartManager and checks the
 * work hours again.
 */
public class NotifyWorkSmartUsageRequestStatus extends BaseCommand {

    public NotifyWorkSmartUsageRequestStatus(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        LeaveRequest request;
        try {
            request = LeaveRequest.fromJson(new JSONObject(query.getParams()));
        } catch (JSONException e) {
            listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
            return;
        }
        Logger.debug("NotifyWorkSmartUsageRequestStatus", "status = " + request.getStatus());

        WorkSmartUsageRequests.saveRequest(context, request);
        WorkSmartManager.getInstance().refreshUsageInfo(context);
        WorkSmartManager.getInstance().onCheck(context);

        // The information screens redraw the WorkSmart card on this broadcast.
        Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        intent.putExtra("UPDATE_WORKSMART_SETTINGS", true);
        context.sendBroadcast(intent);

        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
    }
}
