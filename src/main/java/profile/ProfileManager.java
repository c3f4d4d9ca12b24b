package profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util.Logger;

/**
 * Runs, on the device-owner side, an action that the work profile asked for through
 * SynerenDeviceOwnerService.handleCommand: the action is broadcast inside this app, where the
 * receiver registered for it (command check, info send, ...) does the work.
 */
public class ProfileManager {
    private static final String TAG = "ProfileManager";

    private static ProfileManager instance;

    private final Context context;

    private ProfileManager(Context context) {
        this.context = context;
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new ProfileManager(app != null ? app : context);
        }
        return instance;
    }

    /** Broadcasts the action to this app's own receivers; an empty action is ignored. */
    public void dispatch(String actionName) {
        if (TextUtils.isEmpty(actionName)) {
            Logger.info(TAG, "dispatch: no action");
            return;
        }
        Logger.debug(TAG, "dispatch: " + actionName);
        context.sendBroadcast(new Intent(actionName).setPackage(context.getPackageName()));
    }
}
