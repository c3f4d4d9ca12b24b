package com.syneren.android.mdm.service;

import android.content.Intent;

import app.prefs.SharedPreferences2;
import app.util.Logger;

/**
 * Periodic device-info send, started by SynerenSendInfoReceiver each time the monitoring alarm
 * fires: once setup is complete it starts InfoSendService, which sends the queued device info.
 */
public class SynerenSendInfoService extends IntentServiceBase {

    public SynerenSendInfoService() {
        super(SynerenSendInfoService.class.getSimpleName());
    }

    @Override
    protected void handleWork(Intent intent) {
        if (!(Boolean) SharedPreferences2.getPreference(this, "setup_complete", Boolean.FALSE)) {
            Logger.debug("send info: setup not complete");
            return;
        }
        ServiceLauncher.startInfoSendService(this);
    }
}
