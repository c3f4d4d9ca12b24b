/*
 * Keeps one lazily built, process-wide record of which of three profile kinds is active, so
 * callers get yes/no answers without querying ProfileTable each time. The first static call builds
 * the instance and reads the stored profiles. updateState then overwrites the flags in memory
 * only, and refreshState reads them again from storage. installProfile does not touch these flags;
 * it only runs a cleaner chosen by profile name.
 */
package com.syneren.android.mdm.syneren.command.profile;

import android.content.Context;
import android.text.TextUtils;

import app.config.ProfileData;

import com.syneren.android.mdm.model.ProfileTable;

public class ProfileStateTracker {
    /**
     * Target for updateState; each value makes exactly one of the three flags true.
     */
    enum ProfileMode {
        MANAGED,
        DEVICE_SETTING,
        DEVICE_OWNER
    }

    /**
     * Created on first use by getInstance and never replaced; only refreshState reloads its flags.
     */
    private static ProfileStateTracker instance;

    private boolean managedActive = false;
    private boolean deviceSettingActive = false;
    private boolean deviceOwnerActive = false;

    private ProfileStateTracker(Context context) {
        loadState(context);
    }

    /**
     * Null or empty names return at once, and names other than the two listed do nothing.
     */
    public static void installProfile(Context context, String profileName) {
        if (TextUtils.isEmpty(profileName)) {
            return;
        }

         switch (profileName) {
            case "InstallAndroidGeofencingProfile":
                new CacheCleaner().clean(context);
                break;
            case "InstallAndroidDedicatedDeviceProfile":
                new ProfileDataCleaner().cleanup(context);
                break;
        }
    }

    /**
     * The context matters only on the first call, when it feeds loadState; later contexts are
     * ignored here.
     */
    private static ProfileStateTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileStateTracker(context);
        }
        return instance;
    }

    private void loadState(Context context) {
        ProfileData managedProfile =
                ProfileTable.getProfileByType(
                        context,
                        ProfileTable.ProfileType.MANAGED.getStoreValue());
        managedActive = (managedProfile != null);

        // A stored managed profile takes priority: the other two kinds are not queried and count
        // as inactive. Without one, device-setting and device-owner are looked up separately and
        // can both be true.
        if (managedActive) {
            deviceSettingActive = false;
            deviceOwnerActive = false;
        } else {
            ProfileData settingProfile =
                    ProfileTable.getProfileByType(
                            context,
                            ProfileTable.ProfileType.DEVICE_SETTING.getStoreValue());
            deviceSettingActive = (settingProfile != null);

            ProfileData ownerProfile =
                    ProfileTable.getProfileByType(
                            context,
                            ProfileTable.ProfileType.DEVICE_OWNER_SETTING.getStoreValue());
            deviceOwnerActive = (ownerProfile != null);
        }
    }

    /**
     * Writes nothing to ProfileTable, so a later refreshState replaces these values with what is
     * stored. For example, DEVICE_OWNER gives managed=false, setting=false, owner=true.
     */
    static void updateState(Context context, ProfileMode targetMode) {
        switch (targetMode) {
            case MANAGED:
                getInstance(context).managedActive = true;
                getInstance(context).deviceSettingActive = false;
                getInstance(context).deviceOwnerActive = false;
                break;
            case DEVICE_OWNER:
                getInstance(context).managedActive = false;
                getInstance(context).deviceSettingActive = false;
                getInstance(context).deviceOwnerActive = true;
                break;
            case DEVICE_SETTING:
                getInstance(context).managedActive = false;
                getInstance(context).deviceSettingActive = true;
                getInstance(context).deviceOwnerActive = false;
                break;
        }
    }

    /**
     * Device-owner counts here and also in isDeviceSettingOrOwner.
     */
    public static boolean isDeviceManaged(Context context) {
        return getInstance(context).managedActive || getInstance(context).deviceOwnerActive;
    }

    public static boolean isManaged(Context context) {
        return getInstance(context).managedActive;
    }

    public static boolean isDeviceSettingOrOwner(Context context) {
        return getInstance(context).deviceSettingActive || getInstance(context).deviceOwnerActive;
    }

    public static void refreshState(Context context) {
        getInstance(context).loadState(context);
    }
}
