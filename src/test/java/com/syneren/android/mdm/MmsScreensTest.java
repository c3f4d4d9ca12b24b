package com.syneren.android.mdm;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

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

import app.util.PrefsHelper;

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
}
