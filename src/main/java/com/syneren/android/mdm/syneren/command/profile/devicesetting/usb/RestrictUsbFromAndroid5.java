package com.syneren.android.mdm.syneren.command.profile.devicesetting.usb;

import android.content.Context;
import android.os.UserManager;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android 5 and later form of RestrictUsb: the device owner also sets the user restriction
 * DISALLOW_USB_FILE_TRANSFER.
 */
public class RestrictUsbFromAndroid5 extends RestrictUsb {

    public RestrictUsbFromAndroid5(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        // The parent stores the flag and sets the status; the param is parsed again here.
        super.exec(item);

        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            if (jsonParam.optBoolean("status")) {
                DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_USB_FILE_TRANSFER);
            } else {
                DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_USB_FILE_TRANSFER);
            }
        } catch (JSONException e) {
            // The parent has already failed the item.
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        super.reset();
        DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_USB_FILE_TRANSFER);
    }
}
