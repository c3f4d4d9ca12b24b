/*
 * Replaces the stored outgoing call restriction with the one in a profile item. The on/off state
 * and list type go to preferences and the phone numbers to OutgoingNumbers, whose old records are
 * deleted first so lists never merge. A parse failure rolls everything back through reset.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.device;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.prefs.OutgoingNumbers;

import app.util.PrefsHelper;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * コマンドとして受信した情報を通話制限プロファイルにセットします.
 */
public class SetTelephoneCallProfile extends AbstractProfileCommand {

    public SetTelephoneCallProfile(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject jsonObject = new JSONObject(item.getParam());

            // 通話制限の有効/無効を設定
            boolean state = true;
            // A missing "status" means enabled; getBoolean throws for a value that is not a
            // boolean, which ends in the reset below.
            if (jsonObject.has("status") && !jsonObject.getBoolean("status")) {
                state = false;
            }
            PrefsHelper.putBoolean(context, "restrict_outgoing_state", state);

            // 一度登録されているレコードを全て削除する
            OutgoingNumbers.deleteAll(context);

            // 通話制限の設定
            if (state) {
                // list_type is required only when enabled; getInt throws if it is absent. A
                // disabled profile keeps the previously stored list type.
                int listType = jsonObject.getInt("list_type");
                PrefsHelper.putInt(context, "restrict_outgoing_list_type", listType);
                Logger.debug(String.format("%s Telephone Call check (listType : %d)",
                        (state ? "Start" : "Stop"), listType));

                // 1 reads the whitelist array and any other value reads the blacklist, so
                // list_type 2 reads "phone_number_blacklist"; each number is stored with its list
                // type.
                String key = (listType == 1) ? "phone_number_whitelist" : "phone_number_blacklist";
                JSONArray array = jsonObject.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    OutgoingNumbers.insertNumber(context, array.getString(i), listType);
                }
            }

            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, "json parse error");
            // Removes any numbers inserted before the failure and leaves the restriction off.
            reset();
        }
    }

    @Override
    public void reset() {
        OutgoingNumbers.deleteAll(context);
        PrefsHelper.putBoolean(context, "restrict_outgoing_state", false);
        // The list type goes back to 1, the value that selects the whitelist in exec.
        PrefsHelper.putInt(context, "restrict_outgoing_list_type", 1);
    }
}
