package com.syneren.android.mdm.service.comp;

import android.app.admin.DeviceAdminService;
import android.content.Intent;

import com.syneren.android.mdm.service.ServiceLauncher;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.util.ClassHolder;
import app.util.Logger;

/**
 * Foreground DeviceAdminService of the affiliated work profile (profile owner beside a device
 * owner). It keeps the profile's process running; ServiceLauncher.startPoDeviceAdminService starts
 * it there instead of the other services.
 */
public class PoDeviceAdminService extends DeviceAdminService {

    public static final ClassHolder SERVICE_CLASS = new ClassHolder(PoDeviceAdminService.class);

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(ServiceLauncher.getServiceId(PoDeviceAdminService.class.getSimpleName()),
                NotificationHelper.createForegroundNotification(this));
        Logger.debug("PoDeviceAdminService created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
