package com.syneren.android.mdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.prefs.SharedPreferences2;
import app.util.PrefsHelper;
import standin.ManagementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start runner (not a test: surefire does not collect it): `mvn -q test -Dtest=StartApp`.
 * Starts the management-server stand-in, lets Robolectric create the Application that the
 * manifest names, launches the launcher activity, prints what the screen shows and saves a PNG
 * of it to target/start.png. With -Dsetup_complete=true the app starts as an enrolled device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ManagementServer server = ManagementServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + context.getClass().getName());
            PrefsHelper.putString(context, "server", server.baseUrl());
            if (Boolean.getBoolean("setup_complete")) {
                SharedPreferences2.putPreference(context, "setup_complete", true);
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            for (String text : Screens.texts(activity)) {
                System.out.println("  " + text);
            }
            Screens.savePng(activity, "target/start.png");
            System.out.println("Saved target/start.png");
        } finally {
            server.stop();
        }
    }
}
