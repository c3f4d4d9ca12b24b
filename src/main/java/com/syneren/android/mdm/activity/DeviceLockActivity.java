package com.syneren.android.mdm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.SynerenApplication;

import java.lang.ref.WeakReference;

import policy.PolicyDispatcher;

import app.util.Logger;
import app.util.PrefsHelper;

/**
 * Full-screen device lock. It is shown while the local lock (failed passwords or the emergency
 * policy), the geofence lock or the location-accuracy lock is on, and closed by updateDeviceLock
 * once none of them is.
 */
public class DeviceLockActivity extends BaseLockActivity {

    private static WeakReference<DeviceLockActivity> current = new WeakReference<>(null);

    private static boolean isLocalLock(Context context) {
        return PolicyDispatcher.getPolicyBoolean(context, "is_local_lock_enabled", false);
    }

    private static boolean isGeofenceLock(Context context) {
        return PrefsHelper.getBoolean(context, "geo_fence_device_lock", false);
    }

    private static boolean isLocationAccuracyLock(Context context) {
        return PrefsHelper.getBoolean(context, "location_accuracy_lock", false);
    }

    public static boolean isLockRequired(Context context) {
        return isLocalLock(context) || isGeofenceLock(context) || isLocationAccuracyLock(context);
    }

    /**
     * Shows the lock screen when a lock is on and it is not already in front, or closes it when no
     * lock is on.
     */
    public static void updateDeviceLock(Context context) {
        if (isLockRequired(context)) {
            if (!SynerenApplication.AppStatus.isActivityShowing(DeviceLockActivity.class.getName())) {
                Logger.debug("show DeviceLockActivity");
                Intent intent = new Intent(context, DeviceLockActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        } else {
            final DeviceLockActivity activity = current.get();
            if (activity != null) {
                Logger.debug("close DeviceLockActivity");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.exitLockScreen();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        if (current.get() == this) {
            current = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    @Override
    protected void exitLockScreen() {
        if (!isFinishing() && !isLockRequired(this)) {
            finishAndRemoveTask();
        }
    }

    @Override
    protected String getLockMessage() {
        if (isLocalLock(this)) {
            return PolicyDispatcher.getPolicyString(this, "local_lock_message", "");
        } else if (isGeofenceLock(this)) {
            return getString(R.string.device_lock_geofence_message);
        } else if (isLocationAccuracyLock(this)) {
            return getString(R.string.device_lock_location_accuracy_message);
        }
        return "";
    }

    @Override
    protected String getPhoneNumberMessage() {
        if (isLocalLock(this)) {
            return PolicyDispatcher.getPolicyString(this, "local_lock_phone_number", "");
        }
        return "";
    }
}
