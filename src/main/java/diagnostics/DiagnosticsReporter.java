/*
 * Wraps Firebase Crashlytics so crash collection follows a stored preference. The constructor
 * initialises Firebase, start applies the saved choice once setup is complete, and
 * setDiagnosticsEnabled saves and applies a new choice. When collection is on, the device serial
 * number and the domain and account preference values are written to the Crashlytics log. Every
 * entry point returns early while the user is locked.
 */
package diagnostics;

import android.content.Context;

import com.syneren.android.mdm.SynerenApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.prefs.SharedPreferences2;

import app.util.DeviceUtils;
import app.util.PrefsHelper;

public class DiagnosticsReporter {
    Context context;
    FirebaseCrashlytics crashlytics;

    /**
     * Under a user lock the fields stay null; start and setDiagnosticsEnabled repeat the lock
     * check so they never touch them.
     */
    public DiagnosticsReporter(Context context2) {
        if (SynerenApplication.AppStatus.isUserLocked()) {
            return;
        }
        this.context = context2;
        FirebaseApp.initializeApp(context2);
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    private void logUserInfo() {
        this.crashlytics.log(String.format("%s %s %s", new Object[]{DeviceUtils.getSerialNumber(this.context), (String) SharedPreferences2.getPreference(this.context, "domain", ""), (String) SharedPreferences2.getPreference(this.context, "syneren_account", "")}));
    }

    private void setUpCrashlytics() {
    }

    public void start() {
        if (SynerenApplication.AppStatus.isUserLocked()) {
            return;
        }
        if (((Boolean) SharedPreferences2.getPreference(this.context, "setup_complete", false)).booleanValue()) {
            // The saved flag defaults to false, so a completed setup with no stored choice leaves
            // collection off.
            this.crashlytics.setCrashlyticsCollectionEnabled(PrefsHelper.getBoolean(this.context, "diagnostics_enabled", false));
            setUpCrashlytics();
            logUserInfo();
            return;
        }
        // Before setup completes, diagnostics are switched on and saved as true.
        setDiagnosticsEnabled(true);
    }

    public void setDiagnosticsEnabled(final boolean enabled) {
        if (SynerenApplication.AppStatus.isUserLocked()) {
            return;
        }
        PrefsHelper.putBoolean(this.context, "diagnostics_enabled", enabled);
        this.crashlytics.setCrashlyticsCollectionEnabled(enabled);
        if (enabled) {
            setUpCrashlytics();
            logUserInfo();
        }
    }
}
