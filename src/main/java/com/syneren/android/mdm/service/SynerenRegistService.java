package com.syneren.android.mdm.service;

import android.content.Intent;

import app.util.Logger;

/**
 * Registration service. Nothing in the app starts it; it only has its notification id in
 * ServiceLauncher.getServiceId.
 */
public class SynerenRegistService extends IntentServiceBase {

    public SynerenRegistService() {
        super(SynerenRegistService.class.getSimpleName());
    }

    @Override
    protected void handleWork(Intent intent) {
        Logger.debug("SynerenRegistService: " + (intent == null ? null : intent.getAction()));
    }
}
