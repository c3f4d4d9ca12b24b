/*
 * Static helpers that decide whether and how to start the app's background services. Most starters
 * first return early for an affiliated managed profile, using DeviceOwnerUtil. Several then ask
 * ServiceUtils.isServiceRunning by class name so that a running service is not started again. Each
 * start uses startForegroundService when DeviceCapabilities.supportsForegroundService reports
 * support and startService otherwise; startWorkSetupService and startPoDeviceAdminService start
 * nothing without that support. getServiceId maps a service's simple class name to a TYPE_CLASS
 * id, and isServiceRunning checks the main service with the same class choice that
 * startSynerenService makes. No state is kept between calls; every decision is read again from the
 * Context, policies and preferences.
 */
package com.syneren.android.mdm.service;

import android.content.Context;
import android.content.Intent;

import policy.LastKnownLocationPolicy;
import policy.PolicyDispatcher;

import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.location.LastKnownLocation;
import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.service.comp.PoDeviceAdminService;

import app.prefs.SharedPreferences2;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.Logger;
import app.util.ServiceUtils;

public abstract class ServiceLauncher {
    /**
     * Ids returned by getServiceId, one per service class. The values are distinct, so an id
     * identifies a single class.
     */
    public static final int TYPE_CLASS_INFO_SEND_SERVICE = 1;
    public static final int TYPE_CLASS_WORK_SMART_SERVICE = 2;
    public static final int TYPE_CLASS_WORK_SERVICE = 3;
    public static final int TYPE_CLASS_SYNEREN_SEND_INFO_SERVICE = 4;
    public static final int TYPE_CLASS_SYNEREN_REGIST_SERVICE = 5;
    public static final int TYPE_CLASS_LOCATION_LISTENER_SERVICE = 6;
    public static final int TYPE_CLASS_CALL_LOGS_SEND_SERVICE = 7;
    public static final int TYPE_CLASS_DEVICE_ADMIN_SERVICE = 8;
    public static final int TYPE_CLASS_PROCESS_WATCH_DEVICE_ADMIN_SERVICE = 9;
    public static final int TYPE_CLASS_MULTI_ADMIN_SERVICE = 10;
    public static final int TYPE_CLASS_WORK_SETUP_SERVICE = 11;
    public static final int TYPE_CLASS_GEO_FENCE_SERVICE = 12;

    public static int getServiceId(String className) {
        // -1 stands for no match. A null className throws NullPointerException at the first equals
        // call.
        int type = -1;
        // Matching is exact and case-sensitive against getSimpleName, so a package-qualified or
        // canonical name such as one ending in ".InfoSendService" gives -1.
        if (className.equals(InfoSendService.class.getSimpleName())) {
            type = TYPE_CLASS_INFO_SEND_SERVICE;
        } else if (className.equals(SynerenWorkSmartService.class.getSimpleName())) {
            type = TYPE_CLASS_WORK_SMART_SERVICE;
        } else if (className.equals(SynerenWorkerService.class.getSimpleName())) {
            type = TYPE_CLASS_WORK_SERVICE;
        } else if (className.equals(SynerenSendInfoService.class.getSimpleName())) {
            type = TYPE_CLASS_SYNEREN_SEND_INFO_SERVICE;
        } else if (className.equals(SynerenRegistService.class.getSimpleName())) {
            type = TYPE_CLASS_SYNEREN_REGIST_SERVICE;
        } else if (className.equals(SynerenLocationListenerService.class.getSimpleName())) {
            type = TYPE_CLASS_LOCATION_LISTENER_SERVICE;
        } else if (className.equals(SynerenCallLogsSendService.class.getSimpleName())) {
            type = TYPE_CLASS_CALL_LOGS_SEND_SERVICE;
        } else if (className.equals(SynerenGeofenceTransitionsIntentService.class.getSimpleName())) {
            type = TYPE_CLASS_GEO_FENCE_SERVICE;
        }

        // Without foreground service support the admin and work setup names are never checked, so
        // for example "SynerenDeviceAdminService" yields -1.
        if (!DeviceCapabilities.supportsForegroundService()) {
            return type;
        }

        // A name matched here overwrites any earlier result, so if one of these classes ever
        // shared a simple name with a class above, this id would win.
        if (className.equals(SynerenDeviceAdminService.class.getSimpleName())) {
            type = TYPE_CLASS_DEVICE_ADMIN_SERVICE;
        } else if (className.equals(SynerenProcessWatchDeviceAdminService.class.getSimpleName())) {
            type = TYPE_CLASS_PROCESS_WATCH_DEVICE_ADMIN_SERVICE;
        } else if (className.equals(PoDeviceAdminService.class.getSimpleName())) {
            type = TYPE_CLASS_MULTI_ADMIN_SERVICE;
        } else if (className.equals(SynerenWorkSetupService.class.getSimpleName())) {
            type = TYPE_CLASS_WORK_SETUP_SERVICE;
        }

        return type;
    }

    /**
     * Must pick the same class as startSynerenService: SynerenDeviceAdminService with foreground
     * support, otherwise SynerenService.
     */
    public static boolean isServiceRunning(Context context) {
        if (DeviceCapabilities.supportsForegroundService()) {
            return ServiceUtils.isServiceRunning(
                    context, SynerenDeviceAdminService.LOG.getType().getCanonicalName());
        } else {
            return ServiceUtils.isServiceRunning(
                    context, SynerenService.LOG.getType().getCanonicalName());
        }
    }

    public static void sendDeviceInfo(Context context) {
        if (DeviceOwnerUtil.isManagedProfile(context)) {
            // 作業用プロファイルではデバイス情報を送らない
            return;
        }
        // All further work is delegated to the MmsManager instance for this context.
        final MmsManager mmsManager = MmsManager.getInstance(context);
        mmsManager.start();
    }

    /**
     * InfoSendService を起動させるメソッド
     */
    public static void startInfoSendService(Context context) {
        // Returns early only when both checks hold. A managed profile that is not affiliated, or
        // an affiliated user outside a profile, still starts the service.
        if (DeviceOwnerUtil.isManagedProfile(context)
                && DeviceOwnerUtil.isAffiliatedUser(context)) {
            return;
        }
        if (null == context) {
            return;
        }
        // There is no running check here, so each call sends another start request even while
        // InfoSendService is already running.
        final Intent it = new Intent(context, InfoSendService.class);
        if (DeviceCapabilities.supportsForegroundService()) {
            context.startForegroundService(it);
        } else {
            context.startService(it);
        }
    }

    /**
     * SynerenLocationListenerService を起動させるメソッド
     */
    public static void startLocationService(Context context) {
        if (DeviceOwnerUtil.isManagedProfile(context)
                && DeviceOwnerUtil.isAffiliatedUser(context)) {
            return;
        }
        // Example: with location enabled and notice interval 3 the method returns before any
        // start. With location disabled the interval is not read at all, and the method goes on to
        // the checks below.
        if (LastKnownLocationPolicy.getLocationEnabled(context, false)) {
            int intervalType = LastKnownLocationPolicy.getNoticeInterval(context, 1);
            if (intervalType == 3) {
                // サービス起動しない
                return;
            }
        }
        // Starts only when the service is not running and the location_check policy is true. A
        // running service is left alone even if that policy is now false.
        if (!ServiceUtils.isServiceRunning(context, SynerenLocationListenerService.class.getCanonicalName())) {
            boolean enable = PolicyDispatcher
                    .getPolicyBoolean(context, "location_check", false);
            if (enable) {
                Intent it = new Intent(context, SynerenLocationListenerService.class);
                it.setAction(LastKnownLocation.ACTION_START_LOCATION);
                if (DeviceCapabilities.supportsForegroundService()) {
                    context.startForegroundService(it);
                } else {
                    context.startService(it);
                }
            }
        }
    }

    /**
     * PoDeviceAdminService を起動させるメソッド
     */
    public static void startPoDeviceAdminService(Context context) {
        // The reverse of the other starters: this runs only in an affiliated managed profile, and
        // only with foreground support, because startForegroundService is called below without a
        // fallback.
        if (!DeviceOwnerUtil.isManagedProfile(context)
                || !DeviceOwnerUtil.isAffiliatedUser(context)) {
            return;
        }
        if (!DeviceCapabilities.supportsForegroundService()) {
            return;
        }
        boolean isServiceRunning = ServiceUtils.isServiceRunning(context,
                PoDeviceAdminService.SERVICE_CLASS.getType().getCanonicalName());
        if (!isServiceRunning) {
            Logger.debug("start PoDeviceAdminService");
            final Intent it = new Intent(context, PoDeviceAdminService.SERVICE_CLASS.getType());
            context.startForegroundService(it);
        }
    }

    /**
     * プロセス監視を行うサービス： SynerenProcessWatchService を起動させるメソッド
     */
    public static void startProcessWatchService(Context context) {
        if (DeviceOwnerUtil.isManagedProfile(context)
                && DeviceOwnerUtil.isAffiliatedUser(context)) {
            return;
        }
        // Each branch checks and starts a different class, so a running SynerenProcessWatchService
        // does not keep the device-admin variant from starting, and the other way round.
        if (DeviceCapabilities.supportsForegroundService()) {
            boolean isServiceRunning = ServiceUtils.isServiceRunning(context,
                    SynerenProcessWatchDeviceAdminService.class.getCanonicalName());
            if (false == isServiceRunning) {
                final Intent it = new Intent(context, SynerenProcessWatchDeviceAdminService.class);
                context.startForegroundService(it);
            }
        } else {
            boolean isServiceRunning = ServiceUtils.isServiceRunning(context,
                    SynerenProcessWatchService.class.getCanonicalName());
            if (false == isServiceRunning) {
                final Intent it = new Intent(context, SynerenProcessWatchService.class);
                context.startService(it);
            }
        }
    }

    /**
     * Service を起動させるメソッド
     */
    public static void startSynerenService(Context context, boolean isRestartService) {
        // Returns early for an affiliated managed profile, the case that startPoDeviceAdminService
        // handles instead.
        if (DeviceOwnerUtil.isManagedProfile(context) && DeviceOwnerUtil.isAffiliatedUser(context)) {
            return;
        }
        if (DeviceCapabilities.supportsForegroundService()) {
            // If the service is already running nothing is sent, so isRestartService then has no
            // effect; the restart action reaches only a newly started service.
            boolean isServiceRunning = ServiceUtils.isServiceRunning(context, SynerenDeviceAdminService.LOG.getType().getCanonicalName());
            if (!isServiceRunning) {
                Logger.debug("start SynerenDeviceAdminService");
                Intent intent = new Intent(context,
                        SynerenDeviceAdminService.LOG.getType());
                if (isRestartService) {
                    intent.setAction("com.syneren.android.mdm.RESTART_SERVICE");
                }
                context.startForegroundService(intent);
            }
        } else {
            boolean isServiceRunning = ServiceUtils.isServiceRunning(context, SynerenService.LOG.getType().getCanonicalName());
            if (!isServiceRunning) {
                Logger.debug("start SynerenService");
                Intent intent = new Intent(context, SynerenService.LOG.getType());
                if (isRestartService) {
                    intent.setAction("com.syneren.android.mdm.RESTART_SERVICE");
                }
                context.startService(intent);
            }
        }
    }

    /**
     * Service を起動させるメソッド
     */
    public static void startWorkSetupService(Context context) {
        // Any managed profile returns early, affiliated or not, unlike the affiliated-only check
        // in the other starters.
        if (DeviceOwnerUtil.isManagedProfile(context)) {
            return;
        }
        if (null == context) {
            return;
        }
        final Intent it = new Intent(context, SynerenWorkSetupService.class);
        // Without foreground support the intent is built but never sent, since there is no
        // startService fallback here.
        if (DeviceCapabilities.supportsForegroundService()) {
            context.startForegroundService(it);
        }
    }

    public static AppRestrictionManager getController(Context context) {
        return AppRestrictionManager.getInstance(context);
    }

    /**
     * setupCompletedServiceの起動を行う
     */
    public static void startSetupCompletedService(final Context context) {
        if (DeviceOwnerUtil.isManagedProfile(context)
                && DeviceOwnerUtil.isAffiliatedUser(context)) {
            return;
        }
        // setupComplete時に「端末の監視」がONかを判定
        boolean isDeviceOwned = DeviceOwnerUtil.isDeviceManaged(context);
        // Both conditions are required. A managed device whose setup_complete preference is false,
        // or absent and so read as the FALSE default, starts nothing. The cast expects the stored
        // value to be a Boolean.
        if (isDeviceOwned && (Boolean) SharedPreferences2.getPreference(context, "setup_complete", Boolean.FALSE)) {
            // No running check precedes this start, so every call that passes the conditions sends
            // another start request.
            final Intent it = WorkSmartManager.getInstance().buildWorkSmartIntent(context);
            if (DeviceCapabilities.supportsForegroundService()) {
                context.startForegroundService(it);
            } else {
                context.startService(it);
            }

        }
    }
}
