/*
 * Extends the Bluetooth restriction with the device-owner user restriction "no_config_bluetooth".
 * exec runs the parent's preference and adapter handling, then adds or clears that restriction
 * from the same "status" flag, and reset clears both.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.bluetooth;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.util.DeviceOwnerUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluetoothの使用設定をします。Android OS5以上の端末に対応しています。
 *
 */
public class RestrictBluetoothFromAndroid5 extends RestrictBluetooth {

    public RestrictBluetoothFromAndroid5(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        // The parent sets the item's status, and the user restriction below is applied whatever
        // that result was, including on a device without Bluetooth.
        super.exec(item);

            try {
                JSONObject jsonParam = new JSONObject(item.getParam());
                if (jsonParam.optBoolean("status")) {
                    // Android.os.UserManager に対応する UserRestriction に「no_config_bluetooth」を設定
                    DeviceOwnerUtil.addUserRestriction(context, "no_config_bluetooth");

                } else {
                    DeviceOwnerUtil.clearUserRestriction(context, "no_config_bluetooth");
                }
            } catch (JSONException e) {
                // The same parameter already failed in the parent, which recorded the failure on
                // the item, so here it is only printed.
                e.printStackTrace();
            }
    }

    @Override
    public void reset() {
        super.reset();

        DeviceOwnerUtil.clearUserRestriction(context, "no_config_bluetooth");
    }
}
