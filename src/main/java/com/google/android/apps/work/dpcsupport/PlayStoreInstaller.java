package com.google.android.apps.work.dpcsupport;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.WorkEnvironmentCallback.SetupError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a Play Store APK through a PackageInstaller session, which a device owner commits
 * without user action. The result broadcast is received on the handler's thread.
 */
class PlayStoreInstaller {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String ACTION_INSTALL_COMPLETE =
            "com.google.android.apps.work.dpcsupport.PLAY_STORE_INSTALL_COMPLETE";

    private final Context context;
    private final Handler handler;

    /** The admin is accepted for the caller's signature; the session does not need it. */
    PlayStoreInstaller(Context context, ComponentName adminComponent, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    void install(InputStream apkStream, final WorkEnvironmentCallback callback) {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(PLAY_STORE_PACKAGE);
        int sessionId = -1;
        try (InputStream in = apkStream) {
            sessionId = packageInstaller.createSession(params);
            try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
                try (OutputStream out = session.openWrite(PLAY_STORE_PACKAGE, 0, -1)) {
                    byte[] buffer = new byte[65536];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    session.fsync(out);
                }
                registerResultReceiver(sessionId, callback);
                session.commit(createResultSender(sessionId));
            }
        } catch (IOException e) {
            Log.e("dpcsupport", "Failed to write Play Store install session.", e);
            if (sessionId != -1) {
                packageInstaller.abandonSession(sessionId);
            }
            callback.onError(SetupError.PLAY_STORE_INSTALL_FAILED);
        }
    }

    private void registerResultReceiver(final int sessionId,
            final WorkEnvironmentCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != sessionId) {
                    return;
                }
                context.unregisterReceiver(this);
                int status = intent.getIntExtra(
                        PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    callback.onSuccess();
                } else {
                    Log.e("dpcsupport", "Play Store install failed: "
                            + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                    callback.onError(SetupError.PLAY_STORE_INSTALL_FAILED);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, null, handler,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, null, handler);
        }
    }

    /** The installer fills in the status extras, so the PendingIntent must be mutable. */
    private IntentSender createResultSender(int sessionId) {
        Intent intent = new Intent(ACTION_INSTALL_COMPLETE).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, sessionId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent.getIntentSender();
    }
}
