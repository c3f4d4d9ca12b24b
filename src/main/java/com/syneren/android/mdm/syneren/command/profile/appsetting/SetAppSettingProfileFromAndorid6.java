/*
 * Extends the app-setting command so that a policy's per-app permission grant states are pushed to
 * the system as well as stored. Grant states go through ItemListManager when the control service
 * is available and through DeviceOwnerUtil otherwise. After the stored policies change,
 * ItemListManager.loadItems is called.
 */
package com.syneren.android.mdm.syneren.command.profile.appsetting;

import android.content.Context;

import app.config.AppPolicy;
import com.syneren.android.mdm.control.ControlServiceClient;
import app.policy.ItemListManager;
import app.prefs.AppSettingsDao;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.model.ProfileTable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAppSettingProfileFromAndorid6 extends SetAppSettingProfile {

    public SetAppSettingProfileFromAndorid6(Context context) {
        super(context);
    }

    @Override
    public void reset() {
        // If nothing was stored under this profile's uuid, the method returns before touching
        // grants or calling super.reset.
        String uuid = getProfile().getUuid();
        AppPolicy appPolicy = AppSettingsDao.findByUuid(context, uuid);
        if (appPolicy == null) {
            return;
        }

        String packageName = appPolicy.getProductId();
        List<AppPolicy.PermissionEntry> permissions = appPolicy.getPermissions();
        // Each permission is set back to state 0 by one path or the other. A bind failure for one
        // permission is logged and the loop goes on to the next.
        if(ControlServiceClient.isAvailable(context)){
            // delete permission GrantState
            for (AppPolicy.PermissionEntry permissionEntry : permissions) {
                try {
                    ItemListManager.getInstance(context).addItem(packageName, permissionEntry.getPermissionId(), 0);
                } catch (BindServiceException e) {
                    Logger.error(e.getMessage());
                }
            }
        } else {
            DeviceOwnerUtil.setPermissionGrantStatesTo(context, packageName, permissions, 0);
        }
        // The stored policy is deleted before loadItems runs, so the reload happens after it is
        // gone.
        super.reset();
        ItemListManager.getInstance(context).loadItems();
    }

    @Override
    protected void setAppSettingProfile(String param) throws JSONException {
        // Repeats the managed check from exec, so this override does nothing on an unmanaged
        // device.
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            AppPolicy appPolicy = AppPolicy.fromJson(new JSONObject(param), getProfile().getUuid(), getProfile().getVersion());
            String packageName = appPolicy.getProductId();
            List<AppPolicy.PermissionEntry> permissions = appPolicy.getPermissions();

            if(ControlServiceClient.isAvailable(context)){
                for (AppPolicy.PermissionEntry permissionEntry : permissions) {
                    try {
                        // Applies each permission's own state from the profile, where reset passes
                        // 0.
                        ItemListManager.getInstance(context).addItem(packageName, permissionEntry.getPermissionId(), permissionEntry.getState());
                    } catch (BindServiceException e) {
                        Logger.error(e.getMessage());
                    }
                }
            } else {
                DeviceOwnerUtil.setPermissionGrantStates(context, packageName, permissions);
            }

            // If a policy already exists for the same product id, its entries are deleted before
            // the new policy is saved. The keys used are that earlier policy's getPackageName and
            // getType values, and the ProfileTable row is removed only when a lookup finds it.
            AppPolicy existPolicy = AppSettingsDao.findByProductId(context, packageName);
            if (existPolicy != null) {
                AppSettingsDao.deleteByUuid(context, existPolicy.getPackageName());
                if (ProfileTable.getProfileByUuidAndVersion(context, existPolicy.getPackageName(), existPolicy.getType()) != null) {
                    ProfileTable.deleteByUuidAndVersion(context, existPolicy.getPackageName(), existPolicy.getType());
                }
            }
            AppSettingsDao.save(context, appPolicy);
            ItemListManager.getInstance(context).loadItems();
        }
    }
}
