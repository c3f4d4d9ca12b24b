/*
 * Acts as the FCM provider for PushManager, keeping the registration id and the app version it was
 * saved under in preferences. getRegistrationId discards a stored id once the app version changes,
 * register starts a TokenTask that fetches or reuses the id, and saveRegistrationId records the id
 * together with the current version.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.SharedPreferences2;

import app.util.AppUtil;
import app.util.PrefsHelper;
import app.util.Logger;

import reflect.PushManager;

public class FcmRegistrar implements PushManager.PushProvider {
    private static boolean debugLogging = false;
    protected Context context;

    public FcmRegistrar(Context context) {
        this.context = context;
    }

    private void clearRegistrationId() {
        saveRegistrationId("");
    }

    @Override
    public String getRegistrationId() {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String registrationId = (String) SharedPreferences2.getPreference(context, "deviceRegistrationID", "");
        // Integer.MIN_VALUE means no version was ever saved, so an id without a recorded version
        // is kept as is.
        int registeredVersion = prefs.getInt("application_version", Integer.MIN_VALUE);
        int currentVersion = AppUtil.getVersionCode(context);

        // For example a stored version of 41 and a current version of 42 clears the id and returns
        // an empty string; clearing saves the empty id under 42, so the next call does not reset
        // again.
        if (Integer.MIN_VALUE != registeredVersion && registeredVersion != currentVersion) {
            Logger.debug("App version changed from " + registeredVersion + " to " + currentVersion + "; resetting registration id.");
            clearRegistrationId();
            registrationId = "";
        }

        return registrationId;
    }

    @Override
    public void saveRegistrationId(String registrationId) {
        int appVersion = AppUtil.getVersionCode(context);
        Logger.debug("Saving registrationId on app version " + appVersion);

        SharedPreferences2.putPreference(context, "deviceRegistrationID", registrationId);
        PrefsHelper.putInt(context, "application_version", appVersion);
    }

    @Override
    public void register() {
        if (debugLogging) {
            Logger.debug("register to PUSH service by Google Play Service.");
        }
        new TokenTask(this).execute(new Void[0]);
    }




    // =============== override method ================

    @Override
    public String getProviderName() {
        return "FCM";
    }

    @Override
    public void onRegistrationId(String registrationId) {

    }

    @Override
    public String getToken() {
        return getRegistrationId();
    }

    @Override
    public void onError(String message) {

    }

}
