package com.syneren.android.mdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syneren.android.mdm.syneren.addplug.AddplugUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devicemanagement.InformationTabsFragment;
import app.devicemanagement.SetupIntroFragment;
import app.prefs.SharedPreferences2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app start: the manifest's Application, then the launcher activity in both setup states. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment content(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.information_root);
    }

    @Test
    public void freshInstallShowsSetupIntro() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SynerenApplication);
        assertNotNull(AddplugUtils.getExecuter(AddplugUtils.PlugType.COMMAND, "EraseDevice"));

        Activity activity = launch();

        assertTrue(content(activity) instanceof SetupIntroFragment);
        assertTrue(Screens.texts(activity).contains("[Next]"));
    }

    @Test
    public void completedSetupShowsInformationTabs() throws Exception {
        SharedPreferences2.putPreference(RuntimeEnvironment.getApplication(), "setup_complete", true);

        Activity activity = launch();

        assertTrue(content(activity) instanceof InformationTabsFragment);
        assertEquals(0, ((InformationTabsFragment) content(activity)).getCurrentTab());
    }
}
