package com.syneren.android.mdm.syneren.command.profile.geofence;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.config.DeviceLockPolicy;
import app.util.DeviceOwnerUtil;
import app.util.HomeModeManager;
import app.util.PrefsHelper;

import geofence.GeofenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "GeoFenceSetting" item of InstallAndroidGeofencingProfile: its param is a DeviceLockPolicy
 * (geo_sites, device_lock_params). It turns geofencing on and has the app-wide GeofenceManager
 * register the fences of the new policy; reset removes the fences and releases the geofence and
 * location-accuracy locks.
 */
public class GeoFenceSetting extends AbstractProfileCommand {

    public GeoFenceSetting(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        String param = item.getParam();
        if (TextUtils.isEmpty(param)) {
            ProfileStatusUpdater.failWithMessage(item, "empty geofence setting");
            return;
        }
        try {
            DeviceLockPolicy.fromJson(new JSONObject(param));
        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, "json parse error");
            return;
        }
        PrefsHelper.putBoolean(context, "geo_fence_enabled", true);
        // The location path reads an absent lock flag as locked; a first install starts unlocked.
        if (!PrefsHelper.hasKey(context, "geo_fence_device_lock")) {
            PrefsHelper.putBoolean(context, "geo_fence_device_lock", false);
        }
        SynerenApplication.AppStatus.getGeoFence().resetGeofences(param);
        notifySettingsChanged();
        ProfileStatusUpdater.markSucceeded(item);
    }

    @Override
    public void reset() {
        GeofenceManager manager = SynerenApplication.AppStatus.getGeoFence();
        if (manager.getSettings() != null) {
            manager.removeGeofences();
        }
        PrefsHelper.putBoolean(context, "geo_fence_enabled", false);
        PrefsHelper.putBoolean(context, "geo_fence_device_lock", false);
        PrefsHelper.putBoolean(context, "location_accuracy_lock", false);
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            NotificationHelper.cancelWorkProfileGeofenceExit(context);
            NotificationHelper.cancelWorkProfileGeofenceLocationMode(context);
            HomeModeManager.buildAppStateResult(context);
        } else {
            DeviceLockActivity.updateDeviceLock(context);
        }
        notifySettingsChanged();
    }

    /** GeoFenceFragment refreshes its site list on this broadcast. */
    private void notifySettingsChanged() {
        Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        intent.putExtra("UPDATE_FENCE_SETTINGS", true);
        context.sendBroadcast(intent);
    }
}
