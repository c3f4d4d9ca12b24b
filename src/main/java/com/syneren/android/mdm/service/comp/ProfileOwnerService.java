package com.syneren.android.mdm.service.comp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service of the affiliated work profile that the device owner reaches through
 * ServiceConnector (action ServiceConnector.ACTION_PROFILE_OWNER_SERVICE). PoDeviceAdminService
 * cannot host it, since DeviceAdminService keeps onBind for itself. onBind returns the one
 * ProfileOwnerBinder created in onCreate.
 */
public class ProfileOwnerService extends Service {
    private IBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ProfileOwnerBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
