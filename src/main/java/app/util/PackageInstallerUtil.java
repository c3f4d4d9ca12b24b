/*
 * Installs an APK through a PackageInstaller session: create the session, stream the file into it,
 * then commit, with the result sent back by starting the calling activity's own class. Uninstalls
 * report either to UninstallApplicationReceiver by broadcast or to a given activity. One static
 * flag, set and cleared by session callbacks, makes installApp refuse a new install while a
 * created session has not finished.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import com.syneren.android.mdm.receiver.UninstallApplicationReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PackageInstallerクラスユーティリティ
 */
public abstract class PackageInstallerUtil {
    /**
     * Set true by onCreated and false by onFinished of the callbacks registered in
     * createInstallSession. It is read only by installApp.
     */
    private static boolean installing;

    /**
     * パッケージインストール.
     */
    public static synchronized boolean installApp(Activity context,
                                                  PackageInstaller packageInstaller,
                                                  String filePath) {
        // While a session is in progress, no new session is created and false is returned.
        if (installing) {
            return false;
        }

        // -1 comes back when createSession throws an IOException.
        int sessionId = createInstallSession(packageInstaller);
        if (sessionId < 0) {
            return false;
        }

        // After a failed write the session is abandoned, so it is not left open.
        if (writeApkToSession(packageInstaller, sessionId, filePath) != 0) {
            packageInstaller.abandonSession(sessionId);
            return false;
        }
        // True means the commit was requested. The outcome arrives later through the intent that
        // starts the activity's own class.
        commitSessionWithActivity(packageInstaller, sessionId, context,
                context.getClass());
        return true;
    }
    /**
     * パッケージアンインストール
     */
    public static void uninstallPackage(Context context, String packageName) {
            // The result is broadcast to UninstallApplicationReceiver. Request code 0 with the
            // same intent gives the same PendingIntent on every call.
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();

            Intent intent = new Intent(context, UninstallApplicationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
            packageInstaller.uninstall(packageName, pendingIntent.getIntentSender());
    }

    /**
     * Activity指定のパッケージアンインストール.
     */
    public static synchronized void uninstallPackageWithActivity(
            PackageInstaller packageInstaller, Activity activity, String packageName) {
        // The uninstall result starts the activity's own class. The method is synchronized on the
        // class, like installApp.
        packageInstaller.uninstall(packageName,
                PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), PendingIntent.FLAG_IMMUTABLE)
                        .getIntentSender());
    }

    private static int createInstallSession(PackageInstaller packageInstaller) {
        // MODE_FULL_INSTALL replaces the whole package, and the install is limited to internal
        // storage.
        PackageInstaller.SessionParams sessionParams =
                new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL
                );
        sessionParams.setInstallLocation(PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(sessionParams);
        } catch (IOException ignore) {
        }

        // These callbacks drive the installing flag. Only onCreated and onFinished act; the other
        // callbacks are left empty.
        packageInstaller.registerSessionCallback(new PackageInstaller.SessionCallback() {

            @Override
            public void onCreated(int i) {
                installing = true;
            }

            @Override
            public void onBadgingChanged(int i) {

            }

            @Override
            public void onActiveChanged(int i, boolean b) {

            }

            @Override
            public void onProgressChanged(int i, float v) {

            }

            @Override
            public void onFinished(int i, boolean b) {
                installing = false;
            }
        });

        return sessionId;
    }

    private static int writeApkToSession(PackageInstaller packageInstaller,
                                         int sessionId,
                                         String fileName) {
        try {
            File file = new File(fileName);
            // -1 is passed to openWrite as an unknown length when the path is not a regular file.
            long sizeBytes = -1;
            if (file.isFile()) {
                sizeBytes = file.length();
            }

            try (InputStream in = new FileInputStream(fileName)) {
                PackageInstaller.Session session = packageInstaller.openSession(sessionId);
                // The APK is written under one fixed entry name starting at offset 0, copied in 64
                // KiB chunks.
                try (OutputStream out = session.openWrite("syneren.mdm.name", 0, sizeBytes)) {
                    byte[] buffer = new byte[65536];
                    int c;
                    while ((c = in.read(buffer)) != -1) {
                        out.write(buffer, 0, c);
                    }
                    // fsync flushes the written bytes to storage before the stream closes and the
                    // commit follows.
                    session.fsync(out);
                }
            }
            // 0 means success. Any exception, such as a missing file, is logged and gives -1.
            return 0;
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return -1;
        }
    }

    private static void commitSessionWithActivity(PackageInstaller packageInstaller,
                                                  int sessionId,
                                                  Activity activity,
                                                  Class cls) {
        // The session is closed by try-with-resources after commit. An IOException is only
        // printed, so installApp still returns true.
        try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
            Intent intent = new Intent(activity, cls);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            session.commit(pendingIntent.getIntentSender());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
