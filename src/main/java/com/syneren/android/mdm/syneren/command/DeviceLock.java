/*
 * Handles a remote lock command by optionally setting a new screen password from the query's JSON
 * parameters, then locking the device. Each path reports through the listener, either as a failure
 * (bad JSON, a password reset error or any exception) or as an empty success.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.policy.PasswordResetManager;

import app.util.BundleJson;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLock extends BaseCommand {

    public DeviceLock(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        try {
            // With empty params the password stays empty, so no reset is attempted and only the
            // lock runs.
            String password = "";
            if (!TextUtils.isEmpty(query.getParams())) {
                try {
                    JSONObject json = new JSONObject(query.getParams());
                    password = BundleJson.getStringOrDefault(json, "password");
                } catch (JSONException e) {
                    listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
                    return;
                }
            }

            // This runs on every path that got past parsing, before any password change or lock.
            DevicePolicyUtil.backupMaxFailedAttempts(context);

            // The password is applied only when one was given and the device is not an
            // organisation-owned profile owner; in that mode a given password is ignored and only
            // the lock below runs.
            if (!TextUtils.isEmpty(password) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                PasswordResetManager passwordResetManager = PasswordResetManager.create(context);
                String errorMessage = passwordResetManager.resetPasswordInternal(password, false);
                // Any text other than the literal reset_success is taken as the error message; it
                // becomes the failure reason, and the device is not locked.
                if (!errorMessage.equals("reset_success")) {
                    listener.onResult(Result.Builder.makeFailedResult(query, errorMessage));
                    return;
                }
            }

            // Organisation-owned profile owners lock through lockScreen with true; every other
            // mode uses lockNow.
            if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                DevicePolicyUtil.lockScreen(context, true);
            } else {
                DevicePolicyUtil.lockNow(context);
            }
            listener.onResult(Result.Builder.makeSuccessResult(query, ""));
        } catch (Exception e) {
            // Any exception, including from the policy calls, becomes a failure carrying its
            // message, which may be null.
            listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
        }
    }
}
