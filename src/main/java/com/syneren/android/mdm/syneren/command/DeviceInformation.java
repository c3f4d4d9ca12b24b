package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.control.ServiceConnector;

import app.deviceadmin.ManagerCallbackAdapter;
import app.util.DeviceOwnerUtil;
import app.util.DeviceUtils;
import app.util.Logger;
import app.util.PhoneInfo;

/**
 * Identity of this device as the information screens show it, and the Google Services Framework
 * android id that registration reports to the server.
 */
public class DeviceInformation {
    private static final Uri GSERVICES_URI = Uri.parse("content://com.google.android.gsf.gservices");

    private final Context context;

    public DeviceInformation(Context context) {
        this.context = context;
    }

    /**
     * The name the user gave the device, or its model when it has none.
     */
    public String getDeviceName() {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getModelName() {
        return Build.MODEL;
    }

    public String getSerialNumber() {
        return DeviceUtils.getSerialNumber(context);
    }

    public String getMacAddressFromWifi() {
        return DeviceOwnerUtil.getWifiMacAddress2(context);
    }

    public String getPhoneNumber() {
        return PhoneInfo.getLine1Number2(context);
    }

    public String getCurrentCarrierNetwork() {
        return PhoneInfo.getNetworkOperatorName2(context);
    }

    /**
     * The GSF android id of this user, as lowercase hex, read from the Google Services Framework
     * provider. "" when the provider is absent or has no id.
     */
    public static String getGsfAndroidId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GSERVICES_URI, null, null,
                    new String[]{"android_id"}, null);
            if (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 2) {
                return "";
            }
            String value = cursor.getString(1);
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            return Long.toHexString(Long.parseLong(value));
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Asks the profile-owner service in the work profile for its GSF android id, which arrives
     * through the callback's onMessageReceived. Returns whether the request could be started.
     */
    public static boolean updateProfileOwnerGsfAndroidId(Context context, final ManagerCallbackAdapter callback) {
        try {
            ServiceConnector.getInstance().connect(false, service -> service.requestGsfAndroidId(callback));
            return true;
        } catch (BindServiceException e) {
            Logger.error(e.getMessage());
            return false;
        }
    }
}
