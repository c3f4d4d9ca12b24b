package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.WorkEnvironmentCallback.SetupError;

/**
 * Follows the PackageInstaller session in which Play Store updates a package: progress goes to
 * the callback, and the end of the session reports success or PLAY_SERVICES_PACKAGE_UPDATE_FAILED.
 * With no session for the package it reports PLAY_SERVICES_SESSION_NOT_FOUND, which
 * PackageUpdateScheduler retries.
 */
class PackageUpdater {

    private final Context context;
    private final Handler handler;

    PackageUpdater(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The config is accepted for the caller's signature; following a session does not need it. */
    void update(final WorkEnvironmentCallback callback, String packageName,
            ProvisioningConfig config) {
        final PackageInstaller packageInstaller =
                context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionInfo updateSession = null;
        for (PackageInstaller.SessionInfo sessionInfo : packageInstaller.getAllSessions()) {
            if (packageName.equals(sessionInfo.getAppPackageName())) {
                updateSession = sessionInfo;
                break;
            }
        }
        if (updateSession == null) {
            Log.w("dpcsupport", "No install session found for " + packageName);
            callback.onError(SetupError.PLAY_SERVICES_SESSION_NOT_FOUND);
            return;
        }
        final int sessionId = updateSession.getSessionId();
        Log.i("dpcsupport", "Following install session " + sessionId + " for " + packageName);
        packageInstaller.registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int id) {
            }

            @Override
            public void onBadgingChanged(int id) {
            }

            @Override
            public void onActiveChanged(int id, boolean active) {
            }

            @Override
            public void onProgressChanged(int id, float progress) {
                if (id == sessionId) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onFinished(int id, boolean success) {
                if (id != sessionId) {
                    return;
                }
                packageInstaller.unregisterSessionCallback(this);
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onError(SetupError.PLAY_SERVICES_PACKAGE_UPDATE_FAILED);
                }
            }
        }, handler);
    }
}
