/*
 * Ends lost mode by wiping the stored lost-mode password, message and phone number, resetting the
 * screen password, clearing the lost-mode flag and stopping DeviceLockChecker. It then reports
 * success with IsPasswordEncryptionEnabled set to the string false.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.policy.PasswordResetManager;

import app.util.PrefsHelper;

import lockcheck.DeviceLockChecker;

import org.json.JSONException;
import org.json.JSONStringer;

public class DisableLostMode extends BaseCommand {
    public DisableLostMode(Context context) {
        super(context);
    }

    /**
     * The flag is written as a string value, not a JSON boolean; a JSONException is only printed,
     * and the stringer is returned in whatever state it reached.
     */
    private JSONStringer getSuccessValue(boolean enabled) {
        JSONStringer data = new JSONStringer();
        try {
            data.object().key("IsPasswordEncryptionEnabled").value(String.valueOf(enabled)).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        // These three are cleared outside the try, so they stay cleared even if the password reset
        // throws; in that case enable_lost_mode keeps its previous value and the command fails.
        PrefsHelper.putString(context, "lost_mode_password", "");
        PrefsHelper.putString(context, "lost_mode_message", "");
        PrefsHelper.putString(context, "lost_mode_phone_number", "");
        try {
            PasswordResetManager resetManager = PasswordResetManager.create(context);
            resetManager.resetPassword();
            PrefsHelper.putBoolean(context, "enable_lost_mode", false);
            DeviceLockChecker.stop(context);
            listener.onResult(Result.Builder.makeSuccessResult(query, getSuccessValue(false)));
        } catch (Exception e) {
            listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
        }
    }
}
