/*
 * Base for intent services that passes each intent to handleWork. It starts the service in the
 * foreground when DeviceCapabilities requires it, using a notification id that ServiceLauncher
 * maps from the service name.
 */
package com.syneren.android.mdm.service;

import android.app.IntentService;
import android.content.Intent;

import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.util.DeviceCapabilities;

// Base class for IntentService
public abstract class IntentServiceBase extends IntentService {

    private int notificationId = -1;

    public IntentServiceBase(String name) {
        super(name);
        notificationId = ServiceLauncher.getServiceId(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DeviceCapabilities.needsForegroundService()) {
            startForeground(notificationId, NotificationHelper.createForegroundNotification(this));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handleWork(intent);
    }

    abstract protected void handleWork(Intent intent);
}
