package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.prefs.NotifyMessages;
import app.util.BundleJson;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server command carrying a message for the user ({"message": text}): stores it unread, posts the
 * message notification, which opens the home tab with the text, and redraws the message screens.
 */
public class NotifyMessage extends BaseCommand {

    public NotifyMessage(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        String message = "";
        if (!TextUtils.isEmpty(query.getParams())) {
            try {
                message = BundleJson.getStringOrDefault(new JSONObject(query.getParams()), "message");
            } catch (JSONException e) {
                listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
                return;
            }
        }
        if (TextUtils.isEmpty(message)) {
            listener.onResult(Result.Builder.makeFailedResult(query, "parameter is empty"));
            return;
        }
        Logger.debug("NotifyMessage");

        Uri uri = NotifyMessages.insertMessage(context, message, System.currentTimeMillis(), false);
        long id = NotifyMessages.parseId(uri);
        Intent intent = new Intent(context, InformationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notifyMessage", message);
        intent.putExtra("notifyMessageId", id);
        NotificationHelper.notifyMessage(context, intent);
        NotificationHelper.sendUpdateNotifyMessage(context, NotifyMessages.getMessage(context, id));

        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
    }
}
