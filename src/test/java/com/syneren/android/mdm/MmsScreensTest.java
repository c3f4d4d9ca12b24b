package com.syneren.android.mdm;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.syneren.android.mdm.activity.MmsAppConfirmActivity;
import com.syneren.android.mdm.activity.MmsSettingActivity;
import com.syneren.android.mdm.activity.MmsSettingLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;

import app.prefs.Cleanup;
import app.util.MmsSettingsUtils;
import app.util.PrefsHelper;
import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The anti-malware screens while the vendor SDK refuses the login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MmsScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsAndLockScreens() {
        PrefsHelper.putString(app, "vendor_key", "vk-1");
        PrefsHelper.putBoolean(app, "realtime_scan_enable", true);

        // No service runs without a login, so every setting reads as disabled.
        Activity settings = Robolectric.buildActivity(MmsSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = Screens.texts(settings);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.activity_mms_setting_title)));
        assertEquals(texts.toString(), 3, count(texts, app.getString(R.string.mms_settings_invalid)));
        assertTrue(texts.contains(" -"));
        assertFalse(settings.isFinishing());

        Activity lock = Robolectric.buildActivity(MmsSettingLockActivity.class).setup().get();
        assertTrue(Screens.texts(lock).contains(app.getString(R.string.mms_settings_lock_message)));
        assertFalse(lock.isFinishing());

        // Leaving the lock screen opens the vendor app when it is installed.
        PackageInfo mms = new PackageInfo();
        mms.packageName = "com.mcafee.mdm";
        shadowOf(app.getPackageManager()).installPackage(mms);
        android.content.Intent main = new android.content.Intent().setClassName("com.mcafee.mdm", "com.mcafee.main.MfeMain");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, new android.content.pm.ResolveInfo());
        Robolectric.buildActivity(MmsSettingLockActivity.class).setup().pause();
        assertEquals("com.mcafee.main.MfeMain",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Without a vendor key both screens close.
        PrefsHelper.putString(app, "vendor_key", "");
        assertTrue(Robolectric.buildActivity(MmsSettingLockActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MmsSettingActivity.class).setup().get().isFinishing());
    }

    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (text.equals(t)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void confirmScreenDownloadsAndInstallsOrUninstallsTheVendorApp() throws Exception {
        ManagementServer server = ManagementServer.start();
        try {
            server.answerNext("/mms/McAfeeMDM.apk", 200, "APK-BYTES");
            String url = server.baseUrl() + "/mms/McAfeeMDM.apk";
            PrefsHelper.putString(app, "vendor_key", "vk-1");
            PrefsHelper.putString(app, "mms_download_uri", url);
            MmsSettingsUtils.setNotifyAction(app, Cleanup.MmsState.MMS_INSTALL);

            Activity confirm = Robolectric.buildActivity(MmsAppConfirmActivity.class).setup().get();
            WebView page = confirm.findViewById(R.id.virusscan_apk_download_webview);
            assertEquals(url, shadowOf(page).getLastLoadedUrl());

            // The page's download link: the apk is fetched and handed to the installer.
            shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 9);
            Intent install = null;
            long until = System.currentTimeMillis() + 5000;
            while (install == null && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(app).getNextStartedActivity();
                Thread.sleep(20);
            }
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            File apk = new File(PrefsHelper.getString(app, "virus_scan_install_app_path", ""));
            assertEquals(9, apk.length());
        } finally {
            server.stop();
        }

        // Uninstall: the vendor app is installed (the host's part) and the server asked for its removal.
        PackageInfo mms = new PackageInfo();
        mms.packageName = "com.mcafee.mdm";
        shadowOf(app.getPackageManager()).installPackage(mms);
        MmsSettingsUtils.setNotifyAction(app, Cleanup.MmsState.MMS_UNINSTALL);
        Robolectric.buildActivity(MmsAppConfirmActivity.class).setup();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.mcafee.mdm", uninstall.getDataString());
    }
}
