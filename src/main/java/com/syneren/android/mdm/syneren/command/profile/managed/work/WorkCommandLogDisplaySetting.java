/*
 * Stores whether the command log is shown, but only in personal-profile-only or organization-owned
 * profile owner modes. execute sends an UPDATE_INFO broadcast after each change.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;
import android.content.Intent;

import policy.CommandLogDisplay;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import java.io.Serializable;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class WorkCommandLogDisplaySetting extends AbstractManagedSetting {

    @Override
    public boolean execute(ProfileContentItem item, JSONObject result, boolean isEnabled) {
        // Other modes return true without storing anything, so the caller still sees success.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return true;
        }

        // 表示有無の設定（isEnabled:true→表示）
        CommandLogDisplay.setCommandLogDisplayEnabled(context, isEnabled);

        // The UpdateLog extra is null, and the cast to Serializable picks one putExtra overload so
        // the call compiles without ambiguity.
        Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        intent.putExtra("UpdateLog", (Serializable) null);
        context.sendBroadcast(intent);

        return true;
    }

    @Override
    public void reset() {
        // reset restores the value without sending the broadcast that execute sends.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }
        // 既定値（表示）に戻す
        CommandLogDisplay.setCommandLogDisplayEnabled(context, true);
    }

    public WorkCommandLogDisplaySetting(Context context) {
        super(context);
    }

    @Override
    public void saveUri(String value) {
    }

    @Override
    public void resetUri() {
        // 特に必要はなし.. 必要なら仕様に応じて良しなに実装
    }
}
