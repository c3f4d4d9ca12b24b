package com.syneren.android.mdm.syneren.command.profile.devicesetting.externalstorage;

import android.content.Context;
import android.os.UserManager;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android 5 and later form of RestrictExternalStorage: the device owner also sets the user
 * restriction DISALLOW_MOUNT_PHYSICAL_MEDIA.
 */
public class RestrictExternalStorageFromAndroid5 extends RestrictExternalStorage {

    public RestrictExternalStorageFromAndroid5(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        // The parent stores the flag and sets the status; the param is parsed again here.
        super.exec(item);

        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            if (jsonParam.optBoolean("status")) {
                DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
            } else {
                DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
            }
        } catch (JSONException e) {
            // The parent has already failed the item.
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        super.reset();
        DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
    }
}
