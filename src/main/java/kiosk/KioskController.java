package kiosk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.config.PackagePolicy;
import app.prefs.SharedPreferences2;
import app.util.DeviceOwnerUtil;
import app.util.HomeModeManager;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kiosk (dedicated device) mode: keeps the KioskSetting of the dedicated-device profile (allowed
 * apps and the app started automatically), and enforces it on a device owner through lock task
 * packages and HomeActivity as the home screen.
 */
public class KioskController {
    private static final String TAG = "KioskController";
    private static final String KEY_SETTING = "kiosk_setting";
    private static final String KEY_KIOSK_MODE = "is_kiosk_mode";

    private static KioskController instance;

    private final Context context;
    private PackagePolicy setting;
    private boolean launchPending;

    private KioskController(Context context) {
        this.context = context;
    }

    public static synchronized KioskController getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new KioskController(app != null ? app : context);
        }
        return instance;
    }

    /**
     * The initial profile chose the dedicated-device setup.
     */
    public static boolean isDedicatedDevice(Context context) {
        return (Boolean) SharedPreferences2.getPreference(context, "is_dedicated_device", Boolean.FALSE);
    }

    /**
     * A kiosk setting is installed.
     */
    public static boolean isKioskModeEnabled(Context context) {
        return (Boolean) SharedPreferences2.getPreference(context, KEY_KIOSK_MODE, Boolean.FALSE);
    }

    /**
     * A kiosk setting is installed and this app, as device owner, can enforce it.
     */
    public static boolean isKioskActive(Context context) {
        return isKioskModeEnabled(context) && DeviceOwnerUtil.isDeviceOwnerApp2(context);
    }

    /**
     * Stores the KioskSetting parameters ({list:[{package_name}], default_app}) and applies them.
     */
    public synchronized void applySettings(JSONObject json) {
        SharedPreferences2.putPreference(context, KEY_SETTING, json.toString());
        SharedPreferences2.putPreference(context, KEY_KIOSK_MODE, Boolean.TRUE);
        setting = PackagePolicy.fromJson(json);
        update();
    }

    /**
     * Replaces the setting in memory; null makes the next read load the stored one.
     */
    public synchronized void setSetting(PackagePolicy setting) {
        this.setting = setting;
    }

    /**
     * Applies the current setting: lock task packages and the home screen, then tells
     * HomeActivity to reload its apps.
     */
    public synchronized void update() {
        if (isKioskActive(context)) {
            List<String> packages = getHomePackages();
            if (!packages.contains(context.getPackageName())) {
                packages.add(context.getPackageName());
            }
            DeviceOwnerUtil.setLockTaskPackages2(context, packages.toArray(new String[0]));
        } else {
            DeviceOwnerUtil.clearLockTaskPackages(context);
        }
        HomeModeManager.updateHomeActivity(context, HomeModeManager.shouldEnterHomeMode(context));
        Intent intent = new Intent("com.syneren.android.mdm.HOME_APP_NOTIFICATION");
        intent.putExtra("notification_type", 12);
        context.sendBroadcast(intent);
    }

    /**
     * Forgets the stored setting and ends kiosk mode.
     */
    public synchronized void clear(Context context) {
        SharedPreferences2.putPreference(context, KEY_SETTING, "");
        setting = null;
        release();
    }

    /**
     * Ends kiosk mode: lock task packages and the kiosk home screen are released.
     */
    public synchronized void release() {
        SharedPreferences2.putPreference(context, KEY_KIOSK_MODE, Boolean.FALSE);
        launchPending = false;
        update();
    }

    private PackagePolicy getSetting() {
        if (setting == null) {
            String stored = (String) SharedPreferences2.getPreference(context, KEY_SETTING, "");
            if (TextUtils.isEmpty(stored)) {
                return PackagePolicy.fromJson(null);
            }
            try {
                setting = PackagePolicy.fromJson(new JSONObject(stored));
            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "kiosk setting parse error", e);
                return PackagePolicy.fromJson(null);
            }
        }
        return setting;
    }

    /**
     * The app started automatically, "" when none is set.
     */
    public synchronized String getKioskPackage() {
        String pkg = getSetting().getDefaultApp();
        return pkg == null ? "" : pkg;
    }

    /**
     * A new list of the allowed apps; the caller may change it.
     */
    public synchronized List getAllowedPackages() {
        return new ArrayList(getSetting().getPackages());
    }

    /**
     * The allowed apps and the automatically started app.
     */
    public synchronized List<String> getHomePackages() {
        List<String> packages = new ArrayList<>();
        for (Object pkg : getSetting().getPackages()) {
            if (!TextUtils.isEmpty((String) pkg) && !packages.contains(pkg)) {
                packages.add((String) pkg);
            }
        }
        String kioskPackage = getKioskPackage();
        if (!TextUtils.isEmpty(kioskPackage) && !packages.contains(kioskPackage)) {
            packages.add(kioskPackage);
        }
        return packages;
    }

    public synchronized boolean isLaunchPending() {
        return launchPending;
    }

    public synchronized void setLaunchPending(boolean launchPending) {
        this.launchPending = launchPending;
    }
}
