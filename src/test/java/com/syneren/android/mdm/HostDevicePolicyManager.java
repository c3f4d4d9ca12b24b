package com.syneren.android.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's DevicePolicyManager: Robolectric's, plus what Robolectric's shadow leaves out: the
 * device owner giving up ownership (clearDeviceOwnerApp), whether the app runs in a managed profile
 * (the user that ShadowUserManager.setManagedProfile marks), a wipe with a reason, and a reboot
 * request, which runs the test's observer (the test's process does not go down).
 */
@Implements(DevicePolicyManager.class)
public class HostDevicePolicyManager extends ShadowDevicePolicyManager {

    private Runnable onReboot = () -> { };
    private final List<String> wipeReasons = new ArrayList<>();

    @Implementation
    protected void clearDeviceOwnerApp(String packageName) {
        if (isDeviceOwnerApp(packageName)) {
            ReflectionHelpers.setStaticField(ShadowDevicePolicyManager.class, "deviceOwner", null);
        }
    }

    @Implementation
    protected boolean isManagedProfile(ComponentName admin) {
        return RuntimeEnvironment.getApplication().getSystemService(UserManager.class).isManagedProfile();
    }

    @Implementation
    protected void wipeData(int flags, CharSequence reason) {
        wipeReasons.add(reason.toString());
        wipeData(flags);
    }

    @Implementation
    protected void reboot(ComponentName admin) {
        onReboot.run();
    }

    /** The reasons given with wipes, in order. */
    public List<String> getWipeReasons() {
        return wipeReasons;
    }

    /** Runs when the app asks for a reboot, to see the state that the reboot would find. */
    public void setOnReboot(Runnable onReboot) {
        this.onReboot = onReboot;
    }
}
