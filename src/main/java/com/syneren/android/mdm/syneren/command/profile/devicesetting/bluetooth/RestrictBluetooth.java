/*
 * Applies or lifts a Bluetooth restriction profile item: exec reads a boolean "status" from the
 * item's JSON parameter, records it under the "bluetooth_restrict" preference and, when
 * restricting, turns an enabled adapter off. The item's applied status is set in every path:
 * failure when the device has no Bluetooth or the parameter is not valid JSON, success otherwise.
 * reset only writes false to the same preference and leaves the adapter as it is.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.bluetooth;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.BluetoothAdapterHelper;
import app.util.PrefsHelper;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluetoothの使用可否を設定します。
 *
 */
public class RestrictBluetooth extends AbstractProfileCommand {

    public RestrictBluetooth(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {

        // Checked before parsing, so on a device without Bluetooth the parameter is never read and
        // no preference is written.
        if (!BluetoothAdapterHelper.isBluetoothAvailable()) {
            Logger.debug("UnSupport Bluetooth.");
            item.setStatus(ProfileContentItem.AppliedStatus.FAILURE);
            item.setErrorMsg("This device doesn't support Bluetooth. ");
            return;
        }

        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            // optBoolean yields false when "status" is missing or cannot be read as a boolean, so
            // an item without it lifts the restriction.
            if (jsonParam.optBoolean("status")) {
                Logger.debug("Start Restrict Bluetooth");
                // Bluetoothを使用できないように設定する
                PrefsHelper.putBoolean(context, "bluetooth_restrict", true);
                // Bluetooth接続が有効なら解除
                if (BluetoothAdapterHelper.isBluetoothEnabled()) {
                    // The adapter is only switched off here, never back on; lifting the
                    // restriction just records false.
                    BluetoothAdapterHelper.setBluetoothEnabled(false);
                }
            } else {
                Logger.debug("Stop Restrict Bluetooth");
                // Bluetoothの使用を許可設定する
                PrefsHelper.putBoolean(context, "bluetooth_restrict", false);
            }

            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "bluetooth_restrict", false);
    }
}
