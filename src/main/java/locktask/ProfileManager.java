package locktask;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.prefs.SharedPreferences2;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lock-task profile (LockTaskSetting): keeps its parameters
 * {list:[{package_name}], features:[system_info|notifications|home|overview|global_actions|keyguard|blocking_activity_launch]}
 * and gives the packages and features to DevicePolicyManager when this app is the device owner.
 * This app's own package is always allowed, so that HomeActivity can enter lock task.
 */
public class ProfileManager {
    private static final String TAG = "LockTaskProfileManager";
    private static final String KEY_SETTING = "lock_task_setting";

    private static final String[] FEATURE_NAMES = {
            "system_info", "notifications", "home", "overview", "global_actions", "keyguard",
            "blocking_activity_launch"};
    private static final int[] FEATURE_FLAGS = {
            DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO,
            DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS,
            DevicePolicyManager.LOCK_TASK_FEATURE_HOME,
            DevicePolicyManager.LOCK_TASK_FEATURE_OVERVIEW,
            DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS,
            DevicePolicyManager.LOCK_TASK_FEATURE_KEYGUARD,
            DevicePolicyManager.LOCK_TASK_FEATURE_BLOCK_ACTIVITY_START_IN_TASK};

    private static ProfileManager instance;

    private final Context context;
    private JSONObject settings;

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

    /** Stores the parameters; apply() enforces them. */
    public synchronized void setSettings(JSONObject json) {
        settings = json;
        SharedPreferences2.putPreference(context, KEY_SETTING, json == null ? "" : json.toString());
    }

    private JSONObject getSettings() {
        if (settings == null) {
            String stored = (String) SharedPreferences2.getPreference(context, KEY_SETTING, "");
            if (!TextUtils.isEmpty(stored)) {
                try {
                    settings = new JSONObject(stored);
                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "lock task setting parse error", e);
                }
            }
        }
        return settings;
    }

    /** The allowed packages of the setting, this app's own included. */
    public synchronized List<String> getPackages() {
        List<String> packages = new ArrayList<>();
        JSONObject json = getSettings();
        if (json == null) {
            return packages;
        }
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject app = list.optJSONObject(i);
            String pkg = app == null ? list.optString(i) : app.optString("package_name");
            if (!TextUtils.isEmpty(pkg) && !packages.contains(pkg)) {
                packages.add(pkg);
            }
        }
        if (!packages.contains(context.getPackageName())) {
            packages.add(context.getPackageName());
        }
        return packages;
    }

    /** The LOCK_TASK_FEATURE_* flags of the setting; unknown names are ignored. */
    public synchronized int getFeatures() {
        int flags = 0;
        JSONObject json = getSettings();
        JSONArray features = json == null ? null : json.optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            String name = features.optString(i);
            for (int j = 0; j < FEATURE_NAMES.length; j++) {
                if (FEATURE_NAMES[j].equals(name)) {
                    flags |= FEATURE_FLAGS[j];
                }
            }
        }
        return flags;
    }

    /** Gives the stored packages and features to DevicePolicyManager (device owner only). */
    public synchronized void apply() {
        if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            Logger.info(TAG, "lock task needs the device owner");
            return;
        }
        if (getSettings() == null) {
            DeviceOwnerUtil.clearLockTaskPackages(context);
        } else {
            DeviceOwnerUtil.setLockTaskPackages2(context, getPackages().toArray(new String[0]));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
            dpm.setLockTaskFeatures(DeviceOwnerUtil.getAdminComponent(context), getFeatures());
        }
    }

    /** Forgets the setting and releases the lock-task packages and features. */
    public synchronized void clear() {
        setSettings(null);
        settings = null;
        apply();
    }
}
