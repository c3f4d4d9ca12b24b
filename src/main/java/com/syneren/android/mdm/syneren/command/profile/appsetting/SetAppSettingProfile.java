/*
 * Applies an app-setting profile by parsing its JSON parameter into an AppPolicy tagged with the
 * profile's uuid and version, then saving it through AppSettingsDao. reset deletes whatever was
 * saved under that uuid. Subclasses override setAppSettingProfile to change how the policy is
 * applied.
 */
package com.syneren.android.mdm.syneren.command.profile.appsetting;

import android.content.Context;

import app.config.AppPolicy;
import app.prefs.AppSettingsDao;
import app.util.DeviceOwnerUtil;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAppSettingProfile extends AbstractProfileCommand {

    public SetAppSettingProfile(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem profile) {
        try {
            // On an unmanaged device nothing is stored, yet the item is still reported as
            // succeeded; only a JSON parse error marks it failed.
            if (DeviceOwnerUtil.isDeviceManaged(context)) {
                setAppSettingProfile(profile.getParam());
                ProfileStatusUpdater.markSucceeded(profile);
            } else {
                ProfileStatusUpdater.markSucceeded(profile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ProfileStatusUpdater.markFailed(profile);
        }
    }

    @Override
    public void reset() {
        String uuid = getProfile().getUuid();
        AppSettingsDao.deleteByUuid(context, uuid);
    }

    protected void setAppSettingProfile(String param) throws JSONException {
        AppPolicy policy = AppPolicy.fromJson(new JSONObject(param), getProfile().getUuid(), getProfile().getVersion());
        AppSettingsDao.save(context, policy);
    }
}
